/*
 * Holds the text for a two-button dialog: title, message content, and left and right button
 * labels. Each is a public field that can also be reached through plain getters and setters.
 * Nothing is checked or defaulted, so any value left unset stays null.
 */
package com.pelrerex.hrbrid.common.bean;

public class DialogBean {
    //左按钮名称
    public String btnLeftName;
    //右按钮名称
    public String btnRightName;
    //提示内容
    public String content;
    //对话框标题
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBtnLeftName() {
        return btnLeftName;
    }

    public void setBtnLeftName(String btnLeftName) {
        this.btnLeftName = btnLeftName;
    }

    public String getBtnRightName() {
        return btnRightName;
    }

    public void setBtnRightName(String btnRightName) {
        this.btnRightName = btnRightName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
