package com.jallevia.laisim.silver.activity;

/** BaseActivity, under the name the screens that hold support fragments extend. */
public class BaseFragmentActivity extends BaseActivity {
}
