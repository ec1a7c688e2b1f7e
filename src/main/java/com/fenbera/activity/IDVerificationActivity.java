package com.fenbera.activity;

// SKELETON: compile-only, to be written for real
public class IDVerificationActivity extends BaseActivity {
}
