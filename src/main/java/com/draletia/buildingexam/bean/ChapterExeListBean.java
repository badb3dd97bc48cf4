/*
 * Chapter tree response for an expandable list. getFormedMultiData walks the tree once: roots get
 * level 0, each child gets its parent's level plus one, and children are registered as sub items
 * so the adapter can expand them. Every Chapter and AllChapter here reports item type 4097.
 * checkAll and unCheckAll set isChecked on all descendants of a chapter.
 */
package com.draletia.buildingexam.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.draletia.buildingexam.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ChapterExeListBean extends BaseBean {

    public List<Chapter> list;

    // 递归设置层级和子项，供可展开列表使用
    public List<MultiItemEntity> getFormedMultiData(){
        for (Chapter item : list){
            item.level = 0;
            init(item);
        }
        List<MultiItemEntity> mDatas = new ArrayList<>();
        // Only the roots go into the returned list; deeper chapters are reached through the sub
        // items set by init. Example: root, child and grandchild get levels 0, 1 and 2.
        mDatas.addAll(list);
        return mDatas;
    }

    private void init(Chapter item) {
        // setSubItems is called even when children is null, so a leaf's sub items are set to null.
        item.setSubItems(item.children);
        if(item.children!=null){
            for (Chapter child : item.children){
                child.level = item.level+1;
                init(child);
            }
        }
    }

    public static class Chapter extends AbstractExpandableItem<Chapter> implements MultiItemEntity {

        public Chapter() {
        }

        public Chapter(String id, String title, String remark, int questionNum, boolean isChecked) {
            this.id = id;
            this.title = title;
            this.remark = remark;
            this.questionNum = questionNum;
            this.isChecked = isChecked;
        }

        public String id;
        public String title;
        public String remark;
        public int questionNum;
        public boolean isChecked;
        public List<Chapter> children;

        /**
         * Depth in the tree, filled in by getFormedMultiData; it stays 0 until then.
         */
        public int level;

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public int getItemType() {
            return 4097;
        }

        public void checkAll() {
            // Only descendants change; this chapter's own isChecked is left as it is.
            checkAllByChapters (children);
        }

        public void unCheckAll() {
            unCheckAllByChapters(children);
        }

        private void checkAllByChapters(List<Chapter> children) {
            if(children!=null){
                for (Chapter chapter : children){
                    chapter.isChecked = true;
                    checkAllByChapters(chapter.children);
                }
            }
        }
        private void unCheckAllByChapters(List<Chapter> children) {
            if(children!=null){
                for (Chapter chapter : children){
                    chapter.isChecked = false;
                    unCheckAllByChapters(chapter.children);
                }
            }
        }
    }

    public static class AllChapter extends Chapter {

        /**
         * Sets the same fields as the Chapter constructor; children stays null.
         */
        public AllChapter(String id, String title, String remark, int questionNum, boolean isChecked) {
            this.id = id;
            this.title = title;
            this.remark = remark;
            this.questionNum = questionNum;
            this.isChecked = isChecked;
        }

        @Override
        public int getItemType() {
            return 4097;
        }
    }
}
