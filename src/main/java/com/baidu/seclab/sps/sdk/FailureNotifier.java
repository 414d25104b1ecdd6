/*
 * Runs on the main looper after a scan fails. Each registered notifier gets the stored error code
 * and the message, and the view is asked to disappear at most once. The notifier list is then
 * emptied and the factory reset, so the next scan needs fresh registrations.
 */
package com.baidu.seclab.sps.sdk;

import java.util.ArrayList;
import java.util.Iterator;

final class FailureNotifier
  implements Runnable
{
  final String message;
  final FactoryCallback callback;

  FailureNotifier(FactoryCallback callback, String message)
  {
    this.callback = callback;
    this.message = message;
  }

  @Override
  public final void run()
  {
    Iterator iterator = callback.factory.notifiers.iterator();
    while (iterator.hasNext())
    {
      ScanNotifier notifier = (ScanNotifier)iterator.next();
      int errorCode = callback.factory.scanController.getErrorCode();
      String text = message;
      notifier.onFailure(errorCode, text);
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
