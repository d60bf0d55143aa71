/*
 * Draws one filled, anti-aliased circle centred in the view, with a diameter equal to the view
 * width, in a colour read from XML or set at runtime. Every constructor runs initView, so the
 * paint exists before any draw, and onSizeChanged stores the size that onDraw reads.
 */
package com.dralaro.btusblogger.app_widgets.Loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dralaro.btusblogger.R;

/**
 * 创建一个小球做的简单加载动画
 */
public class CradleBall extends View {


    private int width;
    private  int height;

    private  int loadingColor = Color.parseColor("#1D4999");
    private Paint paint;

    public CradleBall(Context context) {
        super(context);
        initView(null);
    }

    public CradleBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CradleBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }



    /**
     * 自定义参数
     */
    private void initView(AttributeSet attrs) {
        // Views built in code pass null attributes and keep the default colour; index 0 is the
        // first attribute in the CradleBall styleable.
        if (null != attrs){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CradleBall);
            loadingColor = typedArray.getColor(0, Color.parseColor("#1D4999"));
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setColor(loadingColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius follows the width only, using integer halves: a 41×30 view draws at (20,15)
        // with radius 20, so a view shorter than it is wide clips the top and bottom.
        canvas.drawCircle(width /2,height/2,width/2,paint);
    }

    /**
     * 设置颜色，可以在xml布局视图上设置，也可以在类里面设置
     */
    public void setLoadingColor(int loadingColor) {
        this.loadingColor = loadingColor;
        // The paint keeps its own copy of the colour, so it is updated here too; postInvalidate
        // can be called from any thread.
        paint.setColor(loadingColor);
        postInvalidate();
    }

    public int getLoadingColor() {

        return loadingColor;
    }
}
