/*
 * Ties one task's time, note and type to a nested MemberMsg and a list of ClerkMsg entries, with
 * plain accessors and no logic.
 */
package com.calritia.pudding.dataBean;

import java.util.ArrayList;

/**
 * One task (appointment) with its member and the clerks who carry it out.
 */
public class TaskMsg {

    /**
     * A String, so comparing two tasks' times needs parsing. Text order only matches time order
     * when both values use the same fixed-width format.
     */
    private String action_time;
    private String mark;
    private MemberMsg member;
    private String task_id;
    private String type;
    /**
     * Null until set. getUsers returns the stored list itself, so adding a clerk to it changes
     * this task. An empty list means no clerks, while null means the list was never set.
     */
    private ArrayList<ClerkMsg> users;

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public MemberMsg getMember() {
        return member;
    }

    public void setMember(MemberMsg member) {
        this.member = member;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<ClerkMsg> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<ClerkMsg> users) {
        this.users = users;
    }
}
