package com.zaldenex.poweredbydub.assoc.mm.nysba;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
