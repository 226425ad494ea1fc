/*
 * Dims the whole surface, then clears a centred hole whose size comes only from the view's height,
 * and marks the hole's corners with white lines. The constructor sets a transparent surface format
 * and top z-order so the dimming covers views underneath. Each surfaceCreated records the size and
 * starts a worker thread that draws one frame through draw().
 */
package com.wellebex.obmbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;

/**
 * Transparent overlay drawn above other views: it dims its surface, clears a centred rectangle and
 * marks that rectangle's corners with short white lines. It draws once each time its surface is
 * created.
 */
public class BorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Set from the view's size in surfaceCreated, but draw() overwrites ScreenW with ScreenH*4/3,
	 * so the height alone fixes the hole's geometry.
	 */
	private int ScreenH;
	private int ScreenW;
	private SurfaceHolder sfh;
	/**
	 * Kept in a field so the finally block in draw() can post whatever lockCanvas returned.
	 */
	private Canvas canvas;
	private Paint paint,paintLine;
	/**
	 * A Thread object can be started only once, so surfaceCreated replaces it once it has left the
	 * NEW state.
	 */
	private Thread th;

    public BorderView(Context context) {
		this(context, null);
	}

	public BorderView(Context context, AttributeSet set) {
        super(context, set);
        th = new Thread(this);
        
        sfh = this.getHolder();
        sfh.addCallback(this);
        sfh.setFormat(PixelFormat.TRANSPARENT);
        // The surface is composited above the window, and the transparent format lets the cleared
        // hole show what lies beneath.
        this.setZOrderOnTop(true);
        this.setZOrderMediaOverlay(true);

        paint = new Paint();  // 产生一个画笔对象
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR mode makes drawRect erase pixels to fully transparent instead of painting gray.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        paintLine = new Paint();
        paintLine.setColor(Color.WHITE);
        paintLine.setStrokeWidth(3);
        this.setKeepScreenOn(true);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
    		int height) {

    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    	//获取SurfaceView的长和宽
    	ScreenW = this.getWidth();
    	ScreenH = this.getHeight();
    	
    	//在后台线程中绘制一次
        if (th.getState() != Thread.State.NEW) {
            // A thread runs only once; a surface created again gets a new one.
            th = new Thread(this);
        }
        th.start();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    @Override
    public void run() {
    	draw();
    }

    private void draw() {
    	try {
    		//得到锁，接着画
    		canvas = sfh.lockCanvas();
    		
    		//画布刷新全部内容并填空
    		canvas.drawARGB(100, 0, 0, 0);
    		
    		//设置中心矩形显示长宽比
    		ScreenW = ScreenH*4/3;
    		
    		//在中心位置画一个空矩形框
    		canvas.drawRect(new RectF(ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH*1/6, ScreenW/2+ScreenH*2/3- ScreenH*1/6, ScreenH- ScreenH*1/6), paint);
    		
    		//左上角的线
    		canvas.drawLine(ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH*1/6, ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH*1/6 + 50, paintLine);
    		// Each corner gets two 50-pixel strokes starting at the corner, one vertical and one
    		// horizontal, both pointing into the rectangle.
    		canvas.drawLine(ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH*1/6, ScreenW/2-ScreenH*2/3 + ScreenH*1/6 + 50, ScreenH*1/6, paintLine);
    		//右上角的线
    		canvas.drawLine(ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH*1/6, ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH*1/6 + 50, paintLine);
    		canvas.drawLine(ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH*1/6, ScreenW/2+ScreenH*2/3 - ScreenH*1/6 - 50, ScreenH*1/6, paintLine);
    		//左下角的线
    		canvas.drawLine(ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH-ScreenH*1/6, ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH-ScreenH*1/6 - 50, paintLine);
    		canvas.drawLine(ScreenW/2-ScreenH*2/3 + ScreenH*1/6, ScreenH-ScreenH*1/6, ScreenW/2-ScreenH*2/3 + ScreenH*1/6 + 50, ScreenH-ScreenH*1/6, paintLine);
    		//右下角的线
    		canvas.drawLine(ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH-ScreenH*1/6, ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH-ScreenH*1/6 - 50, paintLine);
    		canvas.drawLine(ScreenW/2+ScreenH*2/3 - ScreenH*1/6, ScreenH-ScreenH*1/6, ScreenW/2+ScreenH*2/3 - ScreenH*1/6 - 50, ScreenH-ScreenH*1/6, paintLine);
    	} catch (Exception e) {
    		Log.d("BorderView", "draw() ---报错");
    	} finally {
    		//解锁并提交画布
    		if (canvas != null) {
    			sfh.unlockCanvasAndPost(canvas);
    		}
    	}
    }
    
    @Override
    public void startAnimation(Animation animation) {
    	// 重写动画添加
    		super.startAnimation(animation);
    }
}
