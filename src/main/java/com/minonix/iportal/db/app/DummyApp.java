/*
 * Carries no data: a field-less serializable type mapped to no table.
 */
package com.minonix.iportal.db.app;

import java.io.Serializable;

/**
 * 首页应用列表中的占位项
 */
public class DummyApp implements Serializable {

    private static final long serialVersionUID = 1L;
}
