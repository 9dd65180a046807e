package com.calritia.pudding.dadabase.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The local reminder of one task (xUtils table). taskId is the primary key, so saveOrUpdate
 * replaces the row of a task that is stored again instead of adding a second one.
 */
@Table(name = "alarm")
public class AlarmBean {

    @Column(name = "taskId", isId = true, autoGen = false)
    private String taskId;

    @Column(name = "content")
    private String content;

    @Column(name = "actionPeople")
    private String actionPeople;

    @Column(name = "userId")
    private String userId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActionPeople() {
        return actionPeople;
    }

    public void setActionPeople(String actionPeople) {
        this.actionPeople = actionPeople;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
