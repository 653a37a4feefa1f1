package com.eltevan.esignature.api;

import java.util.Timer;
import java.util.TimerTask;

public class SignDialogTimer extends TimerTask
{
	Timer timer;
	int count=0;
	SignDialog dlg;
	public SignDialogTimer()
	{		
	}
	public SignDialogTimer(Timer timer, SignDialog dlg)
	{		
		this.timer = timer;
		this.dlg = dlg;
	}
	
	// Hook run on every timer tick; does nothing by default
	public void toDo()
	{
	};
	public int getCount() {
		return count;
	}
	@Override
	public void run() {
		count++;
		toDo();
		if (count > 60)
		{
			dlg.mCertTreePinPanel.clearFields();
			count=0;
			toDo();
		}
	}
}
