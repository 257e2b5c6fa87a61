package com.lanrato.riversdk.core.customdialog.model;

/**
 * Everything a CustomDialog shows: title, message, confirm button and cancel button. Any part
 * left null is not shown.
 */
public class DialogParams {
    /**
     * The dialog adds its rows in this order: title, content, then buttons.
     */
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Null means no confirm button, so no link can be opened.
     */
    private BtnParams confirmBtnParams;
    /**
     * Placed left of confirm. With both buttons null, the button row is empty.
     */
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
