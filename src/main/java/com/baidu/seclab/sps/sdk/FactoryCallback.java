/*
 * Receives the scan tasks' reports and turns them into state on the owning factory and into
 * notifications on the main thread. All three callbacks lock the factory's pendingTasks list, so
 * these updates share one monitor: finished-task counts, error and risk flags, collected results
 * and per-task progress. Once a scan fails, or every queued task or a task asking to finish has
 * succeeded, a FailureNotifier or SuccessNotifier is posted to the main looper. With no registered
 * notifiers the factory is simply reset.
 */
package com.baidu.seclab.sps.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FactoryCallback
  implements ScanCallback
{
  final SafePayFactory factory;

  FactoryCallback(SafePayFactory factory)
  {
    this.factory = factory;
  }

  @Override
  public final void onFailure(int errorCode, String message)
  {
    // A failure is reported at once, without waiting for the other queued tasks to finish.
    synchronized (this.factory.pendingTasks)
    {
      SafePayFactory owner = this.factory;
      int count = 1 + owner.finishedCount;
      owner.finishedCount = count;
      if (this.factory.scanController != null)
        this.factory.scanController.setErrorCode(errorCode);
      if ((this.factory.notifiers == null) || (this.factory.notifiers.size() == 0))
        this.factory.reset();
      else
      {
        Handler handler = new Handler(Looper.getMainLooper());
        FailureNotifier failureNotifier = new FailureNotifier(this, message);
        handler.post(failureNotifier);
      }
    }
  }

  @Override
  public final void onSuccess(List results, boolean finished)
  {
    if (this.factory.pendingTasks == null)
      this.factory.pendingTasks = new ArrayList();
    synchronized (this.factory.pendingTasks)
    {
      // reset clears pendingTasks, so an empty list means this round has already ended and a late
      // report is dropped.
      if ((this.factory.pendingTasks != null) && (this.factory.pendingTasks.isEmpty()))
        return;
      SafePayFactory owner = this.factory;
      int count = 1 + owner.finishedCount;
      owner.finishedCount = count;
      if (this.factory.resultCollector != null)
        this.factory.resultCollector.addResults(results);
      // Any non-empty result list sets the risk flag; nothing here clears it again.
      if ((results != null) && (!results.isEmpty()) && (!this.factory.scanController.isRiskFound()))
        this.factory.scanController.setRiskFound(true);
    }
    // report once every task has finished, or right away when asked to
    if ((this.factory.finishedCount == this.factory.pendingTasks.size()) || finished)
    {
      // For example, with two queued tasks the second success raises finishedCount to 2, which
      // equals the list size, so this branch runs.
      if ((this.factory.notifiers == null) || (this.factory.notifiers.size() == 0))
        this.factory.reset();
      else
      {
        Handler handler = new Handler(Looper.getMainLooper());
        SuccessNotifier successNotifier = new SuccessNotifier(this, finished);
        handler.post(successNotifier);
      }
    }
  }

  @Override
  public final boolean onProgress(int progress, String message, Object task)
  {
    if (this.factory.pendingTasks == null)
      this.factory.pendingTasks = new ArrayList();
    synchronized (this.factory.pendingTasks)
    {
      // Keyed by task, so each task's latest progress replaces its earlier value; tasks at 40 and
      // 30 give a total of 70.
      this.factory.scanResults.put(task, Integer.valueOf(progress));
      int total = 0;
      // sum of the progress reported by all tasks
      Iterator iterator = this.factory.scanResults.entrySet().iterator();
      while (iterator.hasNext())
      {
        Integer value = (Integer)((Map.Entry)iterator.next()).getValue();
        total = value.intValue() + total;
      }
      int count = this.factory.progressCount;
      if ((this.factory.notifiers != null) && (this.factory.notifiers.size() != 0))
      {
        Handler handler = new Handler(Looper.getMainLooper());
        // The summed total becomes the notifier's progressCode, and the current progressCount
        // becomes its progressValue.
        ProgressNotifier progressNotifier = new ProgressNotifier(this, total, message, count);
        handler.post(progressNotifier);
      }
    }
    return true;
  }
}
