package com.galrobex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
