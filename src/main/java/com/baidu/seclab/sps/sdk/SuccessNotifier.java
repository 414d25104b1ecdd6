/*
 * Runs on the main looper once a scan completes. Each non-null notifier gets the collected results
 * and the finished flag from onSuccess, and the view is asked to disappear at most once. The
 * notifier list is then emptied and the factory reset.
 */
package com.baidu.seclab.sps.sdk;

import java.util.ArrayList;
import java.util.Iterator;

final class SuccessNotifier
  implements Runnable
{
  final boolean success;
  final FactoryCallback callback;

  SuccessNotifier(FactoryCallback callback, boolean success)
  {
    this.callback = callback;
    this.success = success;
  }

  @Override
  public final void run()
  {
    Iterator iterator = callback.factory.notifiers.iterator();
    while (iterator.hasNext())
    {
      ScanNotifier notifier = (ScanNotifier)iterator.next();
      if (notifier == null)
        continue;
      notifier.onSuccess(callback.factory.resultCollector.getResults(), success);
      if (callback.factory.viewVisible)
      {
        if (callback.factory.viewDismissed)
          continue;
        notifier.onViewShouldDisappear();
        callback.factory.viewDismissed = true;
      }
    }
    callback.factory.notifiers = new ArrayList();
    callback.factory.reset();
  }
}
