/*
 * Shows a splash screen that closes itself after a delay, and also offers a helper for running
 * background tasks. onCreate reads the interval and starts a SplashThread, which sleeps and then
 * sends this activity to the static main-looper handler, and that handler finishes it. The
 * interval and a one-shot skip flag are static, so they carry over between launches.
 * skipNextSplash must run before a launch to suppress that launch.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.exit.ExitGuard;

public class Wait
  extends Activity
{
  /**
   * Static, so a param_interval given on one launch stays in effect for later launches that pass
   * none.
   */
  static int splashInterval = 500;
  /**
   * One-shot switch: skipNextSplash clears it, and the next onCreate sets it back to true and
   * closes at once.
   */
  static boolean splashEnabled = true;
  /**
   * Bound to the main looper so finish() runs on the UI thread, not on the SplashThread.
   */
  private static Handler handler = new SplashHandler();
  boolean oneTime = false;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wait);
    setProgressBarVisibility(true);
    this.oneTime = getIntent().getBooleanExtra("isOneTime", false);
    // An absent or zero param_interval keeps the previous interval.
    if ((getIntent().getExtras() != null) && (getIntent().getExtras().getInt("param_interval") != 0)) {
      splashInterval = getIntent().getExtras().getInt("param_interval");
    }
    if (splashEnabled)
    {
      new SplashThread(this).start();
      return;
    }
    splashEnabled = true;
    finish();
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    // Returning false below leaves the default back handling in place.
    case KeyEvent.KEYCODE_BACK:
      BaseActivity activity = ActivityStack.getInstance().getTopActivity();
      if ((activity instanceof MainActivity) && (((MainActivity)activity).canFinish()))
      {
        if (ExitGuard.isPending())
        {
          ExitGuard.reset();
          break;
        }
        skipNextSplash();
        break;
      }
      skipNextSplash();
      break;
    default:
      break;
    }
    return false;
  }
  
  public void finish()
  {
    super.finish();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * The older screens' wait: the activity's waiting sign shows while the task runs off the main
   * thread, and goes when the task has ended.
   */
  public static void show(final Activity activity, final Runnable task)
  {
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).showWaiting(0);
    }
    new Thread(() -> {
      try {
        task.run();
      } finally {
        // Posted from finally so the waiting sign goes away even when the task throws. The throw
        // still ends this worker thread.
        new Handler(Looper.getMainLooper()).post(() -> {
          if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
          }
        });
      }
    }, "wait-task").start();
  }
  
  public static void skipNextSplash()
  {
    splashEnabled = false;
  }

  /**
   * Closes the splash that a {@link SplashThread} hands over.
   */
  static class SplashHandler
    extends Handler
  {
    SplashHandler()
    {
      super(Looper.getMainLooper());
    }

    public void handleMessage(Message msg)
    {
      if (msg.obj instanceof Wait) {
        ((Wait)msg.obj).finish();
      }
    }
  }

  /**
   * Keeps the splash up for the interval, then has the handler close it.
   */
  static class SplashThread
    extends Thread
  {
    private final Wait wait;

    SplashThread(Wait wait)
    {
      this.wait = wait;
    }

    public void run()
    {
      try
      {
        Thread.sleep(splashInterval);
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag. The message below is still sent, so an interrupt closes the
        // splash early.
        Thread.currentThread().interrupt();
      }
      handler.sendMessage(handler.obtainMessage(0, this.wait));
    }
  }
}
