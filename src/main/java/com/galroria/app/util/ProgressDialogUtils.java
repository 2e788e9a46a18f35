package com.galroria.app.util;

/**
 * AddressActivity only creates one; nothing of it is called.
 */
public class ProgressDialogUtils {
}
