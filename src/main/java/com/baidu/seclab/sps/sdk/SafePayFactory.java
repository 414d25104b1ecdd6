/*
 * Holds one process-wide scan coordinator. Callers register notifiers and protected file lists;
 * startScan then queues scan tasks chosen by the safeType bits and runs them on a fresh two-thread
 * pool. The tasks report through a shared FactoryCallback, which updates finishedCount,
 * scanResults and the controller under the pendingTasks monitor and posts notifier runnables to
 * the main thread. The executor is shut down right after submission, so isTerminated becoming true
 * marks the end of a scan and lets the next startScan begin a new one. reset clears per-scan state
 * between rounds.
 */
package com.baidu.seclab.sps.sdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.seclab.sps.sdk.runner.DexScanTask;
import com.baidu.seclab.sps.sdk.runner.FileScanTask;
import com.baidu.seclab.sps.sdk.runner.ScanController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SafePayFactory implements SafePay
{
  /**
   * Eagerly created singleton handed out by sharedInstance, so every caller shares the state
   * below.
   */
  private static SafePayFactory instance = new SafePayFactory();

  private int safeType = 0;
  private List protectedFiles;
  private List protectedDexFiles;
  private boolean backgroundMode;
  public ScanController scanController = new ScanController();
  ResultCollector resultCollector = new ResultCollector();

  ExecutorService executor;

  List notifiers = new ArrayList();
  List pendingTasks = new ArrayList();
  HashMap scanResults = new HashMap();
  int progressCount;
  /**
   * viewVisible and viewDismissed make the view appear and disappear at most once per scan, across
   * all notifiers.
   */
  boolean viewVisible;
  boolean viewDismissed;
  private ScanCallback callback = new FactoryCallback(this);
  /**
   * Tasks that have reported success or failure in the current scan; compared with
   * pendingTasks.size() to detect completion.
   */
  int finishedCount;

  private SafePayFactory()
  {
    this.protectedFiles = new ArrayList();
    // Type 4 has neither the 0x10 nor the 0x1 bit that startScan tests, so no task is queued until
    // setSafeType sets one of them.
    this.safeType = 4;
  }

  final void reset()
  {
    // Clearing the task list is also what makes FactoryCallback.onSuccess ignore reports that
    // arrive after a round has ended.
    if (this.pendingTasks != null)
      this.pendingTasks.clear();
    this.finishedCount = 0;
    this.viewVisible = false;
    this.viewDismissed = false;
    this.scanResults = new HashMap();
    this.progressCount = 0;
  }

  private void addTask(Runnable task)
  {
    if (this.pendingTasks == null)
      this.pendingTasks = new ArrayList();
    this.pendingTasks.add(task);
  }

  public static SafePay sharedInstance(Context context)
  {
    if (context != null)
    {
      // An Activity context is kept as given; any other context is replaced by its application
      // context before being stored globally. A null context leaves the stored one untouched.
      if ((context instanceof Activity))
        SdkContext.context = context;
      else
        SdkContext.context = context.getApplicationContext();
    }
    return instance;
  }

  public final int incrementProgress(int value)
  {
    this.progressCount = (1 + this.progressCount);
    return this.progressCount;
  }

  @Override
  public final void addNotifier(ScanNotifier notifier)
  {
    if (notifier != null)
    {
      if (this.notifiers == null)
        this.notifiers = new ArrayList();
      // Identity check: the notifier is appended only if that same instance is not already
      // registered.
      for (int i = 0; ; i++)
      {
        if (i >= this.notifiers.size())
        {
          if (notifier == null)
            break;
          this.notifiers.add(notifier);
          break;
        }
        if (this.notifiers.get(i) == notifier)
          break;
      }
    }
  }

  @Override
  public final void addProtectedDexFiles(List files)
  {
    if ((files != null) && (files.size() != 0))
    {
      if (this.protectedDexFiles == null)
        this.protectedDexFiles = new ArrayList();
      this.protectedDexFiles.addAll(files);
    }
  }

  @Override
  public final void addProtectedFiles(List files)
  {
    if ((files != null) && (files.size() != 0))
    {
      if (this.protectedFiles == null)
        this.protectedFiles = new ArrayList();
      this.protectedFiles.addAll(files);
    }
  }

  @Override
  public final void clearProtectedDexFiles()
  {
    if (this.protectedDexFiles != null)
      this.protectedDexFiles.clear();
  }

  @Override
  public final void clearProtectedFiles()
  {
    if (this.protectedFiles != null)
      this.protectedFiles.clear();
  }

  @Override
  public final void enableDemaeon(boolean enable)
  {
  }

  @Override
  public final int getSafeType()
  {
    return this.safeType;
  }

  @Override
  public final String getVersion()
  {
    String version = "1.0.0";
    if (SdkContext.context == null)
      return version;
    // Without a stored context only the base version is returned; otherwise the revision value
    // read from the asset is appended.
    return "1.0.0." + SdkUtils.readAssetValue(SdkContext.context, "revision.txt", "revision");
  }

  @Override
  public final boolean init(int mode)
  {
    // Same as startScan with no notifier, so results reach only notifiers registered earlier.
    return startScan(null, mode);
  }

  @Override
  public final boolean isBackgroundMode()
  {
    return this.backgroundMode;
  }

  @Override
  public final void release()
  {
  }

  @Override
  public final void removeNotifier(ScanNotifier notifier)
  {
    if (notifier != null)
      for (int i = 0; ; i++)
      {
        if (i >= this.notifiers.size())
          return;
        if (this.notifiers.get(i) == notifier)
        {
          this.notifiers.remove(i);
          return;
        }
      }
  }

  @Override
  public final void setRunningMode(boolean backgroundMode)
  {
    this.backgroundMode = backgroundMode;
  }

  @Override
  public final void setSafeType(int safeType)
  {
    this.safeType = safeType;
  }

  @Override
  public final boolean startScan(ScanNotifier notifier)
  {
    return startScan(notifier, 1);
  }

  @Override
  public final boolean startScan(ScanNotifier notifier, int mode)
  {
    // Returns false without starting anything when SdkUtils.isReady rejects the stored context.
    boolean ready = SdkUtils.isReady(SdkContext.context);
    boolean started = false;
    if (ready)
    {
      // a scan that is still running only gets the extra notifier
      if ((this.executor == null) || (this.executor.isTerminated()))
      {
        addNotifier(notifier);
        this.scanController.setFinished(false);
        this.scanController.setErrorCode(0);
        this.scanController.setRiskFound(false);
        this.scanController.setStopped(false);
        this.resultCollector.clear();
        reset();
        // The last argument is 110 times SdkConfig.level; for example, level 2 gives 220.
        SdkUtils.prepareDirectory(SdkContext.context, SdkContext.context.getFilesDir().getAbsolutePath(), true, 100 * SdkConfig.level + 10 * SdkConfig.level);
        int type = getSafeType();
        if (((type & 0x10) != 0) && (this.protectedFiles != null) && (this.protectedFiles.size() > 0))
          addTask(new FileScanTask(SdkContext.context, this.callback, this, this.protectedFiles));
        if ((type & 0x1) != 0)
          addTask(new DexScanTask(SdkContext.context, this.callback, this, this.protectedDexFiles));
        if ((this.pendingTasks != null) && (!this.pendingTasks.isEmpty()))
        {
          // At most two tasks run at a time. shutdown after submission lets the queued tasks
          // finish but accepts no new ones.
          this.executor = Executors.newFixedThreadPool(2);
          Iterator iterator = this.pendingTasks.iterator();
          while (true)
          {
            if (!iterator.hasNext())
            {
              this.executor.shutdown();
              break;
            }
            Object task = iterator.next();
            if ((task instanceof Runnable))
              this.executor.execute((Runnable)task);
          }
        }
      }
      else
      {
        addNotifier(notifier);
      }
      started = true;
    }
    return started;
  }

  @Override
  public final void stopScan()
  {
    // Only sets the controller's stopped flag; the executor is not shut down here.
    this.scanController.setStopped(true);
  }
}
