package com.game.sdk.ui;

/**
 * 支付对话框的监听接口
 */
public interface BackPayDialogClickListener {
}
