/*
 * Sends a game command over the Netty client for each press on one of four direction buttons and
 * keeps resending it while the button is held. onTouch sends once on press, dims the view and
 * schedules sendDirection every 500 ms on a single-thread executor; release or cancel restores the
 * view and shuts that executor down. A volatile running flag, set from outside, blocks all
 * sending, and a token chooses between two button-to-command mappings.
 */
package com.obrodex.fuhaozhuawawaji.play;

import android.view.MotionEvent;
import android.view.View;

import io.netty.channel.ChannelFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import game.GameController;
import game.Logger;

import com.obrodex.fuhaozhuawawaji.R;

import client.NettyClient;

public final class RepeatDirectionTouchListener implements View.OnTouchListener {
    /**
     * Volatile because the UI thread sets it while the scheduler thread reads it; when true,
     * sendDirection sends and logs nothing, but the button still dims and the repeat keeps
     * ticking.
     */
    private volatile boolean running;
    /**
     * Holds the executor of the current press, or null once stopRepeat has run.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Compared with 123456 on every sendDirection call to choose the mapping.
     */
    private volatile int token = 123456;

    // Resends the direction every 500 ms while the button is held.
    private final void startRepeat(int viewId) {
        // A shut-down executor cannot take new tasks, so stopRepeat nulls the field and this check
        // builds a new one.
        if (this.scheduler == null) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        ScheduledExecutorService scheduler = this.scheduler;
        // The delay runs from the end of each tick, so ticks never overlap; a tap released within
        // 500 ms sends only the command from onTouch.
        scheduler.scheduleWithFixedDelay(() -> {
            // Repeat ticks mark control state 4, unlike the 1 set by the initial press.
            GameController.instance.setControlState(4);
            sendDirection(viewId);
        }, 500L, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on completion of the Netty write and records only success or failure.
     */
    private static final void logSendResult(ChannelFuture future) {
        Logger.log(future.isSuccess() ? " ChannelFutureListener :  Success  \n"
                : " ChannelFutureListener :  failed  \n");
    }

    // The cases are the view ids of the four direction buttons. With the default token
    // each button sends one direction, with any other token the turned one.
    private final void sendDirection(int viewId) {
        GameController controller;
        String message;
        // Example: with token 123456, img_move_left sends leftCommand; with any other token it
        // sends downCommand, and right becomes up, up becomes left, down becomes right.
        switch (viewId) {
            case R.id.img_move_down:
                // Because the check is per case, an id outside the four buttons falls to default
                // and returns without sending or logging.
                if (running) {
                    return;
                }
                controller = GameController.instance;
                if (123456 == token) {
                    sendBytes(controller.downCommand());
                    message = "\u4e0b\u4e0b\u4e0b" + controller.commandInfo();
                } else {
                    sendBytes(controller.rightCommand());
                    message = "\u53f3\u53f3\u53f3" + controller.commandInfo();
                }
                break;
            case R.id.img_move_left:
                if (running) {
                    return;
                }
                controller = GameController.instance;
                if (123456 == token) {
                    sendBytes(controller.leftCommand());
                    message = "\u5de6\u5de6\u5de6" + controller.commandInfo();
                } else {
                    sendBytes(controller.downCommand());
                    message = "\u4e0b\u4e0b\u4e0b" + controller.commandInfo();
                }
                break;
            case R.id.img_move_right:
                if (running) {
                    return;
                }
                controller = GameController.instance;
                if (123456 == token) {
                    sendBytes(controller.rightCommand());
                    message = "\u53f3\u53f3\u53f3" + controller.commandInfo();
                } else {
                    sendBytes(controller.upCommand());
                    message = "\u4e0a\u4e0a\u4e0a" + controller.commandInfo();
                }
                break;
            case R.id.img_move_up:
                if (running) {
                    return;
                }
                controller = GameController.instance;
                if (123456 == token) {
                    sendBytes(controller.upCommand());
                    message = "\u4e0a\u4e0a\u4e0a" + controller.commandInfo();
                } else {
                    sendBytes(controller.leftCommand());
                    message = "\u5de6\u5de6\u5de6" + controller.commandInfo();
                }
                break;
            default:
                return;
        }
        // Logged only when a command went out, as a fixed direction prefix plus
        // controller.commandInfo().
        Logger.log("ccc", message);
    }

    private final void sendBytes(byte[] bytes) {
        // Returns without waiting for the write; a failure surfaces only in the log through
        // logSendResult.
        NettyClient.instance().send(bytes, future -> logSendResult(future));
    }

    private final void stopRepeat() {
        ExecutorService scheduler = this.scheduler;
        if (scheduler != null) {
            // shutdownNow stops the scheduled resend and interrupts a running tick, so no command
            // follows the release.
            scheduler.shutdownNow();
            this.scheduler = null;
        }
    }

    /**
     * Applies from the next sendDirection call, including ticks of a repeat already in progress.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Press, release and cancel are handled; other actions leave the repeat running.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Restores the full alpha that the press lowered to 0.5.
                view.setAlpha(1.0F);
                stopRepeat();
            }
        } else {
            // The first command goes out at once; the scheduler adds resends only from 500 ms on.
            GameController.instance.setControlState(1);
            sendDirection(view.getId());
            view.setAlpha(0.5F);
            // A press whose release never came still has its repeat; only one runs at a time.
            stopRepeat();
            startRepeat(view.getId());
        }
        // Returning true consumes the gesture; otherwise the view would not get the ACTION_UP or
        // ACTION_CANCEL that stops the repeat.
        return true;
    }
}
