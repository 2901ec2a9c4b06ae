/*
 * Holds the string keys for device and service actions: sharing, order id, payment, auth, PSAM, ID
 * card, card check, printer, PIN pad and sound player. It also holds one data flag. Every value is
 * a separate literal, so the keys are matched by string value and no two actions clash.
 */
package com.pelronor.hybird.module.wx;

/**
 * Description: 模块常量类
 */
public class ModuleConstant {
	/**
	 * This is the only value without the action_ prefix.
	 */
	public static final String FLAG_DATA = "devicedata";
	//共享
	public static final String ACTION_SHARE = "action_share";
	//pos 字符串型
	public static final String ACTION_GETORDEROD = "action_getorderid";
	public static final String ACTION_PAY = "action_pay";
	//get 字符串型
	public static final String ACTION_GETAUTH = "action_getauth";
	//psam open 字符串型
	public static final String ACTION_PSAM_OPEN = "action_psam_open";
	/**
	 * The PSAM keys cover the card session: open, close, ETU time, reset and APDU exchange.
	 */
	public static final String ACTION_PSAM_CLOSE = "action_psam_close";
	public static final String ACTION_PSAM_ETUTIME = "action_psam_etutime";
	public static final String ACTION_PSAM_RESET = "action_psam_reset";
	public static final String ACTION_PSAM_APDU = "action_psam_apdu";
	/**
	 * Each ID card and card check action comes as a pair, one key to start and one to stop or
	 * cancel.
	 */
	public static final String ACTION_IDCARD_OPEN = "action_idcard_open";
	public static final String ACTION_IDCARD_STOP = "action_idcard_stop";
	public static final String ACTION_CHECKCARD_START = "action_checkcard_start";
	public static final String ACTION_CHECKCARD_CANCEL = "action_checkcard_cancel";
	//打印机
	public static final String ACTION_PRINTER_INIT = "action_printer_init";
	/**
	 * Some constant names differ in letter case or spelling from their values, so use the constant
	 * rather than a string rebuilt from its name.
	 */
	public static final String ACTION_PRINTER_QRCOdEFAST = "action_printer_qrcodefast";
	public static final String ACTION_PRINTER_BMPFAST = "action_printer_bmpfastt";
	public static final String ACTION_PRINTER_TEXT = "action_printer_text";
	public static final String ACTION_PRINTER_BARCODE = "action_printer_barcode";
	public static final String ACTION_PRINTER_SPITPAPER = "action_printer_spitpaper";

	/**
	 * The PIN pad keys open it, close it and read a password.
	 */
	public static final String ACTION_PINPAD_OPEN = "action_pinpad_open";
	public static final String ACTION_PINPAD_CLOSE = "action_pinpad_close";
	public static final String ACTION_PINPAD_GETPWD = "action_pinpad_getpwd";

	//音视频

	public static final String ACTION_SOUNDPLAYER_OPEN="action_soundplayer_open";
}
