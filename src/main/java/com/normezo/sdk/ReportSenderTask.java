/*
 * Uploads analytics reports for every stored set of device ids once the device has a network
 * connection. run() first polls connectivity. For report type 1 and unknown types it sleeps
 * between checks through retry(); for types 2 and 3 it gives up after one failed check. It then
 * picks AnalyticsReportType values from the report type and the active network, narrows them with
 * the configured mask, and submits one DataUploadTask per type per id set to a pool sized to the
 * processor count. The pool and HttpRequestSender live for one run and are released by cleanup()
 * in the finally block.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.normezo.sdk.AnalyticsReport.AnalyticsReportType;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ReportSenderTask implements Runnable {
  /**
   * Read once when the class loads; it sizes each run's pool, so at most this many uploads for one
   * id set run at the same time.
   */
  private static int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * Counts the sleeps taken by retry() and is never reset, so later waits in the same run are
   * longer.
   */
  private int retryCount = 0;
  /**
   * Values 1, 2 and 3 choose the network checks, the report set and the confirmation rule below;
   * any other value waits like type 1 but adds no reports.
   */
  private byte reportType;
  private HttpRequestSender reporter;
  private ExecutorService executor;
  private WeakReference<Context> contextRef;
  
  ReportSenderTask(byte reportType, WeakReference<Context> context) {
    this.reportType = reportType;
    this.contextRef = context;
  }

  @Override
  public void run() {
    try {
      if (TRLogger.enabled())
        TRLogger.d(ReportSenderTask.class.getName()+TRLogger.LOG_MSG_SEPARATOR+reportType);
      
      // Thread.interrupted() clears the flag as it tests it, so each check in this method consumes
      // one interrupt request.
      if (Thread.interrupted() || contextRef == null)
        return;

      // waits for connectivity, backing off between checks where the report type allows it
      boolean isConnected = false;
      // Each pass either finds a connection or sleeps in retry(); for types 2 and 3 retry()
      // returns false, so only one check is made.
      while (!Thread.interrupted()) {
        if (NetworkUtils.isNetworkConnected(contextRef.get())) {
          isConnected = true;
          break;
        }
        if (!retry(reportType))
          break;
      }
      
      if (!isConnected)
        return;
      
      final DeviceIds[] deviceIdsArray = DeviceIds.getAll();
      // With no id sets there is nothing to upload, so the run ends before the pool is created.
      if (deviceIdsArray == null || deviceIdsArray.length == 0)
        return;
      
      reporter = new HttpRequestSender(); 
      executor = Executors.newFixedThreadPool(cpuCount);
      if (Thread.interrupted())
        return;
      
      NetworkInfo networkInfo = null;
      // The weak referent may have been cleared since the loop above; networkInfo then stays null
      // and the null branches below apply.
      if (contextRef != null && contextRef.get() != null)
        networkInfo = NetworkUtils.getActiveNetworkInfo(contextRef.get());
      
      Set<AnalyticsReportType> reportsToSend = new HashSet<AnalyticsReportType>();

      switch (reportType) {
      case 1:
        // Type 1 adds nothing when the network is present but not connected, so no uploads happen
        // for it.
        if (networkInfo == null) {
          // report all if no network info is available
          reportsToSend.addAll(Arrays.asList(AnalyticsReportType.values()));
        } else if (networkInfo.isConnected()){
          if (networkInfo.isRoaming()) {
            reportsToSend.add(AnalyticsReportType.GENERAL_DATA);
          } else {
            switch (networkInfo.getType()) {
              case ConnectivityManager.TYPE_MOBILE:
                // On mobile data the first three types are always sent, and the rest only when
                // isAllowedNetworkType accepts this type and subtype.
                boolean allowed = NetworkUtils.isAllowedNetworkType(
                                                                    networkInfo.getType(),
                                                                    networkInfo.getSubtype());
                reportsToSend.add(AnalyticsReportType.GENERAL_DATA);
                reportsToSend.add(AnalyticsReportType.PAGE_TYPE);
                reportsToSend.add(AnalyticsReportType.DNS_CACHING_REPORT);
                if (allowed){
                  reportsToSend.add(AnalyticsReportType.TAP_EVENT_TYPE);
                  reportsToSend.add(AnalyticsReportType.EXCEPTION_TYPE);
                  reportsToSend.add(AnalyticsReportType.CUSTOM_EVENTS);
                  reportsToSend.add(AnalyticsReportType.IN_APP_BILLING_DATA);
                  reportsToSend.add(AnalyticsReportType.RULE_USER_POTENTIAL);
                  reportsToSend.add(AnalyticsReportType.SMART_SHARE_DATA);
                  reportsToSend.add(AnalyticsReportType.VOLUME_SENSOR_REPORT_TYPE);
                  reportsToSend.add(AnalyticsReportType.BATTERY_SENSOR_REPORT_TYPE);
                  reportsToSend.add(AnalyticsReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
                  reportsToSend.add(AnalyticsReportType.WIFI_SENSOR_REPORT_TYPE);
                  reportsToSend.add(AnalyticsReportType.LOCATION_SENSOR_REPORT_TYPE);
                }
                break;
              case ConnectivityManager.TYPE_WIFI:
                reportsToSend.addAll(Arrays.asList(AnalyticsReportType.values()));
                break;
              default:
                  // Network types other than mobile and Wi-Fi get every report type, the same as
                  // Wi-Fi.
                  reportsToSend.addAll(Arrays.asList(AnalyticsReportType.values()));
            }
          }
        }
        break;
      case 2:
        reportsToSend.add(AnalyticsReportType.GENERAL_DATA);
        reportsToSend.add(AnalyticsReportType.DNS_CACHING_REPORT);
        // Type 2 always sends GENERAL_DATA and DNS_CACHING_REPORT, and adds the volume, battery
        // and brightness sensors when there is no network info or the connection is up and not
        // roaming.
        if (networkInfo == null) {
          reportsToSend.add(AnalyticsReportType.VOLUME_SENSOR_REPORT_TYPE);
          reportsToSend.add(AnalyticsReportType.BATTERY_SENSOR_REPORT_TYPE);
          reportsToSend.add(AnalyticsReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
        } else 
          if (networkInfo.isConnected() && !networkInfo.isRoaming()){
            reportsToSend.add(AnalyticsReportType.VOLUME_SENSOR_REPORT_TYPE);
            reportsToSend.add(AnalyticsReportType.BATTERY_SENSOR_REPORT_TYPE);
            reportsToSend.add(AnalyticsReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
          }
        break;
      case 3:
         reportsToSend.add(AnalyticsReportType.GENERAL_DATA);
         reportsToSend.add(AnalyticsReportType.DNS_CACHING_REPORT);
        break;
      default:
        break;
      }
      
      if (Thread.interrupted())
        return;

      NormeZoConfiguration mainconfig = SdkCore.getInstance().getConfiguration();
      // A type is kept only if its getMask() shares at least one bit with this value; a mask of
      // zero empties the set, so each id set then submits and waits for nothing.
      int userAllowedReports = mainconfig.getAnalyticsReportToSendMask();
      
      if (userAllowedReports == 0) {
        reportsToSend.clear();
      } else {
        for (AnalyticsReportType rep : AnalyticsReportType.values()) {
          if ( (rep.getMask() & userAllowedReports) == 0 ) {
            reportsToSend.remove(rep);
          }
        }
      }

      for (DeviceIds ids : deviceIdsArray) {
        // Types 2 and 3 upload only for id sets that are already confirmed.
        if (reportType == 2 || reportType == 3)
          if (!ids.isConfirmed())
            continue;
        
        if (TRLogger.enabled()) {
          TRLogger.d(getClass().getSimpleName()+TRLogger.LOG_MSG_SEPARATOR+ids.getId());
        }

        if (Thread.interrupted())
          return;
        // A new completion service is made for each id set, so take() returns only the results of
        // that set's tasks.
        CompletionService<Boolean> completionService = 
              new ExecutorCompletionService<Boolean>(executor);

          for (AnalyticsReportType type : reportsToSend) {
            completionService.submit(
                new DataUploadTask(
                                   ids, 
                                   reporter,
                                   type) );
            if (Thread.interrupted())
              return;
          }
          boolean globalStatus = true;
          for (int i = 0; i < reportsToSend.size(); i++) {
            // take() blocks until the next upload finishes, in order of completion. get() rethrows
            // a task failure, which the Throwable handler logs, ending the run.
            Boolean result = completionService.take().get();
            // A null result leaves the status as it was, and any false makes it false; for
            // example, results true, null, false give false.
            globalStatus = result != null ? globalStatus & result : globalStatus;
            if (Thread.interrupted())
              return;
          }
        // Only type 1 confirms an id set, and only when every upload for it succeeded and
        // DeviceIds.hasPendingReports reports nothing left for these types.
        if (reportType == 1 && globalStatus
            && !ids.isConfirmed() && !DeviceIds.hasPendingReports(ids.getId(), reportsToSend)) {
          if (Thread.interrupted())
            return;
          ids.markConfirmed();
        }
      }
    } catch (final InterruptedException e) {
      // An interrupt thrown from sleep() or take() ends the run with only a debug log.
      if (TRLogger.enabled())
        TRLogger.d("[i]-"+ getClass().getName());
    }
        catch (Throwable t) {
        TRLogger.innerErrorLog(t);
      } finally {
      // Runs on every exit, including each early return, so the pool is always shut down.
      cleanup();
    }
  }

  // sleeps with a growing back-off; report types 2 and 3 are not retried
  private boolean retry(byte reportType) throws InterruptedException {
    // The wait depends on retryCount before it is incremented: 0 to 3 gives 30 s, 4 to 9 gives 1
    // min, 10 to 19 gives 20 min, and 20 or more gives 2 h; for example, the fifth sleep
    // (retryCount 4) lasts one minute.
    boolean retry = false;
    long waitingTime = 0l;
    switch (reportType) {
    case 1:
      retry = true;
      if (retryCount < 4)
        waitingTime = 30 * DateUtils.SECOND_IN_MILLIS;
      else if (retryCount >= 4 && retryCount < 10)
        waitingTime = DateUtils.MINUTE_IN_MILLIS;
      else if (retryCount >= 10 && retryCount < 20)
        waitingTime = 20 * DateUtils.MINUTE_IN_MILLIS;
      else 
        waitingTime = 2 * DateUtils.HOUR_IN_MILLIS;
      break;
    case 2:
        retry = false;
        break;
    case 3:
        retry = false;
        break;
    default:
      retry = true;
      if (retryCount < 4)
        waitingTime = 30 * DateUtils.SECOND_IN_MILLIS;
      else if (retryCount >= 4 && retryCount < 10)
        waitingTime = DateUtils.MINUTE_IN_MILLIS;
      else if (retryCount >= 10 && retryCount < 20)
        waitingTime = 20 * DateUtils.MINUTE_IN_MILLIS;
      else 
        waitingTime = 2 * DateUtils.HOUR_IN_MILLIS;
    }
    if (!retry)
      return false;
    // Incremented only when a sleep is actually taken.
    ++retryCount;
    TRLogger.d(getClass().getName()+" [s] "+waitingTime);

    // If the thread is interrupted, sleep() throws, and the exception passes out of run()'s loop
    // to its InterruptedException handler.
    Thread.sleep(waitingTime);
    
    return retry;
  }
  
  /**
   * Setting both fields to null afterwards makes a second call do nothing beyond logging.
   */
  void cleanup() {
    if (TRLogger.enabled())
      TRLogger.d("[d]-"+ReportSenderTask.class.getName());
    if (reporter != null)
      reporter.close();
    
    shutdownExecutor();
    reporter = null;
    executor = null;
  }

  void shutdownExecutor() {
    try {
      // shutdownNow() interrupts uploads that are still running and drops queued ones; any error
      // is only logged.
      if (executor != null)
        executor.shutdownNow();
    } catch (Throwable t) {
      TRLogger.innerErrorLog(t);
    }
  }
}
