/*
 * A list preference for choosing a printer found over TCP. Opening its dialog starts a background
 * search through StarIOPort. When the search ends, the found ports become the entries (model
 * names) and entry values (port names). If the dialog is open, its list is refilled. mTCPPortList
 * is replaced by the background search and read on the UI thread, both when the dialog is built
 * and in onPostExecute.
 */
package com.garrolia.views.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrolia.helpers.Logger;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.List;

public class PrinterPreference extends ListPreference {

	/**
	 * Starts empty, so entries() and entryValues() return zero-length arrays until a search
	 * succeeds.
	 */
	List<PortInfo> mTCPPortList;
	ListView mListView;

	public PrinterPreference(Context context) {
		super(context);
		 mTCPPortList = new ArrayList<PortInfo>();
	}

	public PrinterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		 mTCPPortList = new ArrayList<PortInfo>();
	}

	public void findPrinters() {
		new FindPrinterTask().execute();
	}

	@Override
	protected View onCreateDialogView() {
		// The search runs asynchronously, so the entries set just below come from the previous
		// search, or are empty the first time the dialog opens.
		findPrinters();
		mListView = new ListView(getContext());
		mListView.setAdapter(adapter());	
		setEntries(entries());
		setEntryValues(entryValues());
	    return (mListView);
	}

	private int initializeIndex() {
		return 0;
	}

	private ListAdapter adapter() {
		// This adapter starts with no items. onPostExecute fills the dialog's own list with a
		// separate adapter built from getEntries.
		return new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
	}

	private CharSequence[] entries() {
		String[] items = new String[mTCPPortList.size()];
		// Each model name goes to the same index as its port, so entries stay aligned with the
		// values from entryValues.
		for (PortInfo item : mTCPPortList) {
			items[mTCPPortList.indexOf(item)] = item.getModelName();
		}
		return items;
	}

	private CharSequence[] entryValues() {
		String[] items = new String[mTCPPortList.size()];
		for (PortInfo item : mTCPPortList) {
			items[mTCPPortList.indexOf(item)] = item.getPortName();
		}
		return items;
	}

	private class FindPrinterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The result replaces the whole list. If the search throws, the old list stays and
				// onPostExecute still rebuilds the entries from it.
				mTCPPortList = StarIOPort.searchPrinter("TCP:");
				Logger.debug("Printer", "Printers found: " + mTCPPortList.size());
			} catch (StarIOPortException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the preference and its views can be changed
			// here.
			PrinterPreference.this.setEntries(entries());
			PrinterPreference.this.setEntryValues(entryValues());
			PrinterPreference.this.notifyChanged();
			// An open dialog lists the entries it was built with, so its list gets the new ones.
			if (getDialog() != null)
				((AlertDialog) getDialog()).getListView().setAdapter(new ArrayAdapter<CharSequence>(getContext(),
						android.R.layout.select_dialog_singlechoice, getEntries()));
			((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
			mListView.invalidate();
		}
	}
}
