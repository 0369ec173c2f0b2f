/*
 * One row of the history table; the fields follow the table's column order, and
 * HistoryBeanSqlUtil's positional insert and reads depend on that order.
 */
package com.rensalia.sdmarktool.Bean.SQL;

public class HistoryBean {
    /**
     * Boxed so it can be null, in which case SQLite assigns the next key.
     */
    public Long id;
    public String historyID;
    public String historyName;
    public String imgPath;
    public String historyRemark;
    public String time;
    public int sortNum;

    public HistoryBean(Long id, String historyID, String historyName, String imgPath, String historyRemark, String time, int sortNum) {
        this.id = id;
        this.historyID = historyID;
        this.historyName = historyName;
        this.imgPath = imgPath;
        this.historyRemark = historyRemark;
        this.time = time;
        this.sortNum = sortNum;
    }
}
