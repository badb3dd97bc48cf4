/*
 * Holds a tree of subjects and offers flattened views of it. Each view walks the tree depth-first
 * and collects only leaves, which are nodes whose children list is null or empty, filtered by
 * purchase or test status. setAllSubTitle prepares the tree for an expandable list: it links
 * children as sub items, builds a dash-joined path text and assigns levels. getLevel reads those
 * levels, so setAllSubTitle has to run before the tree is shown. Subjects compare by id, so the
 * same subject from separate lists matches.
 */
package com.draletia.buildingexam.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.utils.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectBean extends BaseBean {

    public List<Subject> list;

    /**
     * One node of the subject tree; AbstractExpandableItem and MultiItemEntity let an expandable
     * multi-type list adapter show it with sub items and an item type.
     */
    public static class Subject extends AbstractExpandableItem<Subject> implements MultiItemEntity, Serializable {

        public String title;

        @Override
        public String toString() {
            return title;
        }

        /**
         * 是否有效
         */
        public boolean valid;

        /**
         * 是否可以测验
         */
        public boolean testable;
        public double amountAgent;
        public double amount;
        public String id;
        public String remark;
        /**
         * Null or empty marks a leaf; every check in this class treats both the same way.
         */
        public List<Subject> children;
        /**
         * Filled by setAllSubTitle: 0 at the top, the parent's level plus one for inner nodes, and
         * -1 for leaves below the top.
         */
        public int level;
        public String subTitle = "";
        public boolean isTest;//是否是测试题


        @Override
        public int getItemType() {
            // Returns 257 for a leaf and 256 for a subject with children, using the same
            // null-or-empty test as the traversals.
            return children == null || children.size() == 0 ? 257 : 256;
        }

        @Override
        public int getLevel() {
            return level;
        }

        // The same subject from another list (e.g. my subjects) is found in the menu by indexOf.
        @Override
        public boolean equals(Object o) {
            return o instanceof Subject && id.equals(((Subject) o).id);
        }

        /**
         * Hashes id alone to match equals; a null id throws here and in equals.
         */
        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * 平铺-获取所有最底下的科目
     */
    public List<Subject> getAllSubjectLast() {
        // Collects all leaves depth-first in list order, and list must be non-null. For example,
        // [A with children [B, C with child D], E] gives [B, D, E].
        List<Subject> temp = new ArrayList<>();
        setSubjects(temp, list);
        return temp;
    }

    /**
     * 平铺-获取所有购买的科目及可测验的科目
     */
    public List<Subject> getAllSubjectLastAndBuy() {
        // Keeps valid leaves plus testable leaves that have a stored long under their id, and
        // marks the latter with isTest.
        List<Subject> temp = new ArrayList<>();
        setSubjectsValidAndTestable(temp, list);
        return temp;
    }

    /**
     * 平铺-获取所有购买的科目
     */
    public List<Subject> getAllSubjectBuy() {
        // Keeps only leaves whose valid flag is true; testable leaves and isTest are not touched.
        List<Subject> temp = new ArrayList<>();
        setSubjectsValid(temp, list);
        return temp;
    }


    /**
     * Descends into children instead of adding the node, so a node with children never appears in
     * the result.
     */
    private void setSubjects(List<Subject> temp, List<Subject> subjects) {
        for (Subject subject : subjects) {
            if (subject.children == null || subject.children.size() == 0) {
                temp.add(subject);
            } else {
                setSubjects(temp, subject.children);
            }
        }
    }

    private void setSubjectsValidAndTestable(List<Subject> temp, List<Subject> subjects) {
        for (Subject subject : subjects) {
            if (subject.children == null || subject.children.size() == 0) {
                if (subject.valid) {
                    temp.add(subject);
                } else if (subject.testable) {
                    // Any stored value other than the -1 default admits the leaf. isTest is set on
                    // the shared Subject object, so it stays true for later reads through list as
                    // well.
                    if (SPUtils.getInstance().getLong(subject.id, -1) != -1) {
                        subject.isTest = true;
                        temp.add(subject);
                    }
                }
            } else {
                setSubjectsValidAndTestable(temp, subject.children);
            }
        }
    }

    private void setSubjectsValid(List<Subject> temp, List<Subject> subjects) {
        for (Subject subject : subjects) {
            if (subject.children == null || subject.children.size() == 0) {
                if (subject.valid) {
                    temp.add(subject);
                }
            } else {
                setSubjectsValid(temp, subject.children);
            }
        }
    }

    /**
     * 给subbean设置长的title  和等级
     */
    public void setAllSubTitle() {
        // For A with child B with child C, A gets "A-" and level 0, B gets "A-B-" and level 1, and
        // C gets "A-B-" and level -1. A top-level leaf keeps its subTitle and gets level 0.
        setAllSubTitle(null, list);
    }

    private void setAllSubTitle(Subject parent, List<Subject> subjects) {
        // A null list ends the walk, so a null root list leaves everything unchanged.
        if (subjects == null) return;
        for (Subject subject : subjects) {
            //给父级添加子项。方便 Expand
            if (parent != null) parent.addSubItem(subject);

            //设置subTitle 把父级和自己拼起来,如果还有子级的话
            if (subject.children != null && subject.children.size() > 0) {
                // The parent's subTitle already ends in a dash, so adding the title and then a
                // dash builds the path one segment at a time.
                if (parent != null) {
                    subject.subTitle = parent.subTitle + subject.title;
                } else {
                    subject.subTitle = subject.title;
                }
                subject.subTitle += "-";
            } else {
                // A leaf below the top copies its parent's path text; a top-level leaf keeps the
                // subTitle it had.
                if (parent != null) {
                    subject.subTitle = parent.subTitle;
                    if (subject.subTitle.contains("-"))
                        subject.subTitle.substring(0, subject.subTitle.length() - 2);
                }
            }
            //设置item等级
            if (parent == null) {
                subject.level = 0;
            } else {
                subject.level = parent.level + 1;
                // Leaves below the top get -1 instead of a depth, while inner nodes keep the
                // parent's level plus one.
                if (subject.children == null || subject.children.size() == 0)
                    subject.level = -1;
            }
            // Recurses only into non-empty children, and that call adds each child to this subject
            // as a sub item.
            if (subject.children != null && subject.children.size() != 0) {
                setAllSubTitle(subject, subject.children);
            }

        }
    }

}
