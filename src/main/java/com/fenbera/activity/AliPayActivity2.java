package com.fenbera.activity;

// SKELETON: compile-only, to be written for real
public class AliPayActivity2 extends BaseActivity {
}
