package com.quatevex.bussystem.picture;

import com.quatevex.bussystem.activity.BaseActivity;

/**
 * 图片界面的基类，BaseActivity 对它不做滑动手势识别
 */
public abstract class PictureActivity extends BaseActivity {
}
