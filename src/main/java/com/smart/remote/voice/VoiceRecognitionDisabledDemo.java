package com.smart.remote.voice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welderia.supertvcommunicator.GetStateCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;

/**
 * The accessible voice screen in demo mode, opened with the DemoTV selected. No connection comes
 * for a DemoTV, so the channel list is the library's demo list instead of the TV's. A DemoTV
 * drops every command, so no query is answered: recognition starts without the volume and
 * programme queries, and the phrases are handled with the DemoTV's own state.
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

	@Override
	public void speakButtonClicked(View v)
	{
		// A press while a clip or speech plays still only stops it.
		if (((mp != null) && (mp.isPlaying())) || ((tts != null) && (tts.isSpeaking())))
		{
			super.speakButtonClicked(v);
		}
		else
		{
			startVoiceRecognitionDisabledActivity();
		}
	}

	@Override
	protected void sendStateQuery(GetStateCommand command)
	{
		command.onResponseReady(tvCommunicator.getTV().getTvState());
	}
}
