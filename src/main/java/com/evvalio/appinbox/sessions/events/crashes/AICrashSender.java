/*
 * Passes each crash report from the crash-reporting library to AppInbox.sendCrash, with its stack
 * trace, a thread name parsed from the thread details, and the time the report is sent.
 */
package com.evvalio.appinbox.sessions.events.crashes;

import com.evvalio.appinbox.AppInbox;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class AICrashSender implements ReportSender{

	@Override
	public void send(CrashReportData data) throws ReportSenderException {
		String collectedData = data.getProperty(ReportField.THREAD_DETAILS);
		String threadName = "";
		if(!"".equals(collectedData) && collectedData != null){
			// Thread details of "id=1\nname=main\npriority=5" yield "main"; a name on the last
			// line, with no line after it, leaves the name empty.
			String[] orignArray = collectedData.split("\nname=");
			if(orignArray.length > 1 ){
				String[] afterSplitting = orignArray[1].split("\n");
				if(afterSplitting.length > 1){
					threadName = afterSplitting[0];
				}
			}
		}
		long timestampMillis = System.currentTimeMillis();
		String stackType = data.getProperty(ReportField.STACK_TRACE);
		AppInbox.sendCrash(timestampMillis, stackType, threadName);
	}

}
