/*
 * Stores, removes and looks up AlarmBean rows through the xUtils database held by a DataBaseInit,
 * matching rows by their taskId column. Each call fetches the database afresh through getDb(), and
 * every DbException is printed and swallowed, so callers see a failure only as a missing effect or
 * a null result.
 */
package com.calritia.pudding.dadabase;

import android.app.Application;

import com.calritia.pudding.dadabase.bean.AlarmBean;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AlarmHandler {
protected DataBaseInit dataBaseInit;

/**
 * The field is still null when the constructor runs, so each AlarmHandler builds its own
 * DataBaseInit from the Application.
 */
public AlarmHandler(Application context){
    if(dataBaseInit==null){
        this.dataBaseInit=new DataBaseInit(context);
    }

}
    public void insert(AlarmBean bean){
    try {
        dataBaseInit.getDb().saveOrUpdate(bean);
    } catch (DbException e) {
        e.printStackTrace();
    }
    }
    public void delete(String taskId){
        try {
            dataBaseInit.getDb().delete(AlarmBean.class, WhereBuilder.b("taskId", "=", taskId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<AlarmBean> getAll(){
        List<AlarmBean> alarmBeen= null;
        try {
            alarmBeen = dataBaseInit.getDb().selector(AlarmBean.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarmBeen;
    }
    /**
     * Returns the first row whose taskId equals id, or null when the query throws.
     */
    public AlarmBean findByTaskId(String id){
        AlarmBean alarmBeen= null;
        try {
            alarmBeen = dataBaseInit.getDb().selector(AlarmBean.class).where("taskId", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarmBeen;
    }

    public DataBaseInit getDataBaseInit() {
        return dataBaseInit;
    }
}
