/*
 * Three-level region tree for a picker: each AddressBean holds its Cities, and each city holds its
 * Districts. At every level getPickerViewText returns title, which is the text the picker shows.
 */
package com.draletia.buildingexam.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

public class AddressBean implements IPickerViewData {
    public String id;
    public String title;
    public ArrayList<Cities> cities;

    /**
     * The lists are stored as given, not copied, so later changes to the caller's list show up
     * here.
     */
    public AddressBean(String id, String title, ArrayList<Cities> cities) {
        this.id = id;
        this.title = title;
        this.cities = cities;
    }

    /**
     * The no-argument constructors, here and on the nested levels, leave every field null.
     */
    public AddressBean() {
    }

    @Override
    public String getPickerViewText() {
        return title;
    }

    public static class Cities implements IPickerViewData {
        public String id;
        public String title;
        public ArrayList<Districts> districts;

        public Cities() {
        }

        public Cities(String id, String title, ArrayList<Districts> districts) {
            this.id = id;
            this.title = title;
            this.districts = districts;
        }

        @Override
        public String getPickerViewText() {
            return title;
        }

        public static class Districts implements Cloneable, IPickerViewData {
            public String id;
            public String title;

            public Districts() {
            }

            public Districts(String id, String title) {
                this.id = id;
                this.title = title;
            }

            /**
             * super.clone makes a shallow field copy; because both fields are immutable strings,
             * sharing them between the copies is harmless.
             */
            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public String getPickerViewText() {
                return title;
            }
        }
    }
}
