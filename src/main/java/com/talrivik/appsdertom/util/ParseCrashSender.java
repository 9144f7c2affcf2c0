/*
 * Sends ACRA crash reports to Parse. send builds a full text report and uploads it as a trace.txt
 * ParseFile. It then saves a ParseObject with device fields and a FullInfo field pointing to that
 * file, so the file is saved before the object that refers to it. Any failure is logged and
 * swallowed, so send never throws back to its caller.
 */
package com.talrivik.appsdertom.util;

import android.os.Build;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

public class ParseCrashSender implements ReportSender {

	private String stackTrace;

	public ParseCrashSender() {
	}

	@Override
	public void send(CrashReportData report) {
		try {
			ParseObject bug = null;

			String reportBody = buildReportText(report);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(reportBody.getBytes());
			ParseFile f = new ParseFile("trace.txt", out.toByteArray());
			f.save();
			out.close();
			
			bug = buildParseObject(report);
			bug.put("FullInfo", f);
			bug.save();

		} catch (ParseException e) {
			Log.e("ParseComAcraSender", "Parse.com ERROR", e);
		} catch (Exception e) {
			Log.e("ParseComAcraSender", "ERROR", e);
		}

	}

	private ParseObject buildParseObject(CrashReportData aReport) {
		// The Parse class name is a fixed prefix followed by the app version code, so each
		// version's reports go to a separate class.
		ParseObject bug = new ParseObject("Avito_" + aReport.get(ReportField.APP_VERSION_CODE));

		bug.put("brand", android.os.Build.MANUFACTURER);
		// Модель устройства
		bug.put("model", android.os.Build.MODEL);
		// first line of the stack trace
		stackTrace = aReport.get(ReportField.STACK_TRACE);
		if (stackTrace != null) {
			String[] lines = stackTrace.split("\n");
			if (lines.length > 0) {
				bug.put("what", lines[0]);
			} else {
				bug.put("what", "unknown");
			}
		}

		// Android версия
		bug.put("android", android.os.Build.VERSION.RELEASE);
		// is_silent is true whenever the IS_SILENT field is present, whatever its value.
		bug.put("is_silent", aReport.get(ReportField.IS_SILENT) != null);

		return bug;
	}

	/**
	 * Builds the full text of the report.
	 */
	private String buildReportText(CrashReportData aReport) {
		// The date is taken when the report is sent, not when the crash happened. Fields ACRA did
		// not collect appear as "null" in the text.
		StringBuilder sb = new StringBuilder();
		sb.append("Date: " + new Date() + "\n");
		sb.append("Report ID: " + aReport.get(ReportField.REPORT_ID)).append("\n");
		sb.append("App version code/name: " + aReport.get(ReportField.APP_VERSION_CODE))
				.append("/").append(aReport.get(ReportField.APP_VERSION_NAME)).append("\n");
		sb.append("User app start date: ")
				.append(aReport.get(ReportField.USER_APP_START_DATE)).append("\n");
		sb.append("Memory: TOTAL: ").append(aReport.get(ReportField.TOTAL_MEM_SIZE))
				.append(" / AVAIL: ").append(aReport.get(ReportField.AVAILABLE_MEM_SIZE))
				.append("\n");
		sb.append("\nSTACK TRACE:\n\n");
		sb.append(aReport.get(ReportField.STACK_TRACE));
		sb.append("\nINITIAL CONFIGURATION:\n\n");
		sb.append(aReport.get(ReportField.INITIAL_CONFIGURATION));
		sb.append("\nBUILD:\n\n");
		sb.append(aReport.get(ReportField.BUILD));
		sb.append("\nLOGCAT:\n\n");
		sb.append(aReport.get(ReportField.LOGCAT));

		sb.append("\nCUSTOM: \n\n").append(aReport.get(ReportField.CUSTOM_DATA)).append("\n");

		return sb.toString();
	}
}
