package com.smart.remote.voice;

import android.os.Bundle;
import android.util.Log;

import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;

/**
 * The accessible voice screen in demo mode, opened with the DemoTV selected. No connection comes
 * for a DemoTV, so the channel list is the library's demo list instead of the TV's.
 */
public class VoiceRecognitionDisabledDemo extends VoiceRecognitionDisabledActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getDemoList fetches over HTTP, so it runs off the UI thread; the list is taken on the UI
		// thread, where the TV's list arrives in onConnectionEstablished.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				final ArrayList<VSChannelFromTV> demoList = VSSuperTVCommunicator.getInstance().getDemoList();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// As with the TV's list, the connecting dialog goes only when a list
						// arrives.
						if (demoList != null)
						{
							TVChannelList = demoList;
							Log.d(TAG, "demo channel list copied");
							removeProgress();
						}
						else
						{
							Log.d(TAG, "demo channel list null");
						}
					}
				});
			}
		};
		thread.start();
	}
}
