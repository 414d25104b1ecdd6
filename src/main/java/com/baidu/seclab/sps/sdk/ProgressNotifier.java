/*
 * Runs on the main looper for each progress report and forwards it to every non-null notifier. The
 * shared view flags ensure onViewShouldAppear is sent at most once per scan, to the first
 * notifier.
 */
package com.baidu.seclab.sps.sdk;

import java.util.Iterator;

final class ProgressNotifier
  implements Runnable
{
  final int progressValue;
  final int progressCode;
  final String progressText;
  final FactoryCallback callback;

  ProgressNotifier(FactoryCallback callback, int progressCode, String progressText, int progressValue)
  {
    this.callback = callback;
    this.progressCode = progressCode;
    this.progressText = progressText;
    this.progressValue = progressValue;
  }

  @Override
  public final void run()
  {
    Iterator iterator = callback.factory.notifiers.iterator();
    while (true)
    {
      ScanNotifier notifier;
      if (!iterator.hasNext())
        return;
      notifier = (ScanNotifier)iterator.next();
      if (notifier == null)
        continue;
      // In background mode the first report only marks the view visible without showing it; a
      // later report asks it to disappear, once.
      if (callback.factory.isBackgroundMode())
      {
        if (callback.factory.viewVisible)
        {
          if (!callback.factory.viewDismissed)
          {
            notifier.onViewShouldDisappear();
            callback.factory.viewDismissed = true;
          }
        }
        else
          callback.factory.viewVisible = true;
      }
      if (!callback.factory.viewVisible)
      {
        notifier.onViewShouldAppear();
        callback.factory.viewVisible = true;
      }
      // A notifier returning false stops the scan by setting the controller's stopped flag.
      if (!notifier.onProgress(progressCode, progressText, progressValue))
        callback.factory.stopScan();
    }
  }
}
