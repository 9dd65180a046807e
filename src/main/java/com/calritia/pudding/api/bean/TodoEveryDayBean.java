/*
 * Gson builds the tree from data to tasks, and each task holds one member object and a list of
 * users. Each task also carries an id, a status, a type, a mark and an hour count. A missing key
 * leaves its object or list null, so each level is checked before going deeper, while an absent
 * number reads as 0, which is neither status value.
 */
package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/Task/Bespoke/shopbespokelistforday (Gson): the tasks of one day.
 */
public class TodoEveryDayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<TasksBean> tasks;

        public List<TasksBean> getTasks() {
            return tasks;
        }

        public static class TasksBean {

            private int task_id;
            /**
             * 1 to do, 2 done.
             */
            private int status;
            private int type;
            private String mark;
            /**
             * An int, so the JSON must send whole hours.
             */
            private int hours;
            /**
             * A single nested object; null when the task's JSON has no member.
             */
            private MemberBean member;
            /**
             * A list, so a task can carry several users; null when the key is absent.
             */
            private List<UsersBean> users;

            public int getTask_id() {
                return task_id;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }

            public String getMark() {
                return mark;
            }

            public int getHours() {
                return hours;
            }

            public MemberBean getMember() {
                return member;
            }

            public List<UsersBean> getUsers() {
                return users;
            }

            public static class MemberBean {

                private String name;

                public String getName() {
                    return name;
                }
            }

            public static class UsersBean {

                private String truename;

                public String getTruename() {
                    return truename;
                }
            }
        }
    }
}
