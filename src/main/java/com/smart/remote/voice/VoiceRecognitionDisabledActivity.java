/*
 * Runs a voice-driven TV remote screen. onCreate picks a locale from the package name, starts the
 * connection through the shared communicator singleton, and, when a TV is known, plays an audio
 * clip, builds the phrase tables and creates the speech engine. Once connected, the channel list,
 * volume and current program are read into local fields. A tap refreshes volume and program and
 * then opens the platform speech recognizer. Each result is handled inside a TV state query: first
 * exact command phrases, then phrases with digits, then channel names, and last a spoken fallback.
 * Replies are spoken through ttsSpeakMethod or played as raw audio clips.
 */
package com.smart.remote.voice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.GetActiveChannelListCommand;
import com.welderia.supertvcommunicator.GetProgramCommand;
import com.welderia.supertvcommunicator.GetStateCommand;
import com.welderia.supertvcommunicator.GetVolumeCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.SetVolumeCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registers itself on the communicator singleton both as a connection listener and as a status
 * listener. onDestroy removes both registrations, so the singleton stops calling back into a
 * destroyed activity.
 */
public class VoiceRecognitionDisabledActivity extends Activity implements ConnectionListener, StatusListener
{
	String TAG = "VoiceRecognitionDisabledActivity";
	/**
	 * Request code for the recognizer launch. onActivityResult reads matches only when this code
	 * comes back with RESULT_OK; any other pair leaves matches null, and nothing is handled.
	 */
	private static final int REQUEST_CODE = 1234;
	private ProgressDialog progress;
	TextToSpeech tts;
	/**
	 * Active channels reported by the TV, set by the channel list response in
	 * onConnectionEstablished. It stays null until that response arrives. Channel up and down step
	 * through the service numbers (getServiceRSN) of its entries, and its first and last entries
	 * serve as the bounds.
	 */
	ArrayList<VSChannelFromTV> TVChannelList;
	/**
	 * Local copies of the TV's volume (0 to 100) and of the current channel's service number.
	 * Query responses refresh them, and setRemoteButtonWithVoice and onActivityResult change them
	 * before the matching command is sent. The spoken replies read these values.
	 */
	int handleVolume, handleChannelIndex;
	String handleChannelName;
	/**
	 * Turkish locale, used for resources and speech when the package name is the first of the two
	 * checked names.
	 */
	final Locale locale = new Locale("tr", "TR");
	/**
	 * English locale, used for resources when the package name is the second checked name. The
	 * speech engine uses en-US instead.
	 */
	final Locale localeUS = new Locale("en");
	MediaPlayer mp;
	/**
	 * Candidate phrases from the latest recognizer result. The state query callback reads them
	 * after onActivityResult has returned.
	 */
	ArrayList<String> finalMatches;
	/**
	 * Language tag for the recognizer intent. It stays null if the package name matches neither
	 * checked name.
	 */
	String language = null;
	/**
	 * Cleared at the start of each result and set once a phrase has been acted on. Later matching
	 * stages run only while it is false.
	 */
	boolean flag_result;
	/**
	 * Starts each result as true and is cleared whenever a specific message has been spoken. The
	 * generic "unavailable command" reply needs it still true and flag_result still false.
	 */
	boolean flagWarning;
	/**
	 * Step used by the voice volume up and down commands. For example, 40 goes to 45 or to 35.
	 */
	final int VOLUME_CHANGE_NUMBER = 5;

	/**
	 * Spoken command phrases, sorted by createLists. The outer matching loop in onActivityResult
	 * walks this order, so the sort decides which phrase wins when several candidates match.
	 */
	private ArrayList<String> commandList = new ArrayList<String>();
	/**
	 * Channel names that are spoken aloud with their number. A channel whose name is not listed
	 * here is announced by number only. Comparisons against it ignore case.
	 */
	private ArrayList<String> channelList = new ArrayList<String>();
	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	public String openWithChannelName = "null";
	/**
	 * Maps a command phrase to the reply spoken after its key is sent. speakOut speaks only for
	 * phrases present here, so help, app close and the other phrases outside this map get no reply
	 * from it.
	 */
	private HashMap<String, String> responseMap = new HashMap<String, String>();
	private ArrayList<Character> numberList = new ArrayList<Character>();
	/**
	 * Maps a command phrase to a remote key name for RemoteCommand. Turn on and turn off both map
	 * to the power key. The app-close phrase maps to an empty name, but onActivityResult handles
	 * that phrase before it looks in this map.
	 */
	private HashMap<String, String> commandMap = new HashMap<String, String>();
	/**
	 * Cleared when a key is sent for a phrase. Together with noMatchHandled, it makes the matching
	 * loop skip all remaining phrase pairs.
	 */
	boolean noKeySent = true;
	/**
	 * Cleared after the first command phrase is handled while the TV is not in standby. From then
	 * on, the other candidates are ignored for this result.
	 */
	boolean noMatchHandled = true;
	/**
	 * Stops the channel name search after the first name match, so at most one channel change is
	 * sent per result.
	 */
	boolean flagFoundSearchedTV = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		if ((mp != null) && (mp.isPlaying()))
		{
			Log.d("SearchActivity", "oncreate: mp3 is not null");
			mp.stop();
		}

		setContentView(R.layout.disabledview);
		// Registered before connecting, so shutdown notifications from the singleton reach
		// onTVShutDown from the start.
		VSSuperTVCommunicator.getInstance().addStatusListener(this);
		// The package name chooses the resource locale: Turkish for the first checked name,
		// English for the second. The configuration is updated before the getString calls below,
		// so those strings come in the chosen language.
		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()))
		{
			Log.d(TAG, "config locale:" + locale);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, null);
		}
		else if ("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
		{
			Log.d(TAG, "config locale:" + localeUS);
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.locale = localeUS;
			getResources().updateConfiguration(config, null);
		}
		// The spinner cannot be dismissed by the user. removeProgress hides it once the channel
		// list arrives, and onDestroy hides it if the activity ends first.
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMax(100);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		this.showLoadingDialog(getString(R.string.voice_command_connecting));

		try
		{
			// The connection listener is added before startConnection, so onConnectionEstablished
			// or onConnectionProblemOccured is delivered here. A thrown exception is only logged,
			// and the spinner stays up.
			tvCommunicator.addConnectionListener(this);
			tvCommunicator.startConnection();
		}
		catch (Exception e)
		{
			Log.d(TAG, "start connection error: " + e.toString());
		}
		// Audio, the phrase tables and the speech engine are set up only when the communicator
		// already has a TV. Without one, tts stays null, so ttsSpeakMethod stays silent and the
		// phrase tables stay empty.
		if (tvCommunicator.getTV() != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The first run plays the help clip and stores first_time as false with a synchronous
			// commit. Every later run plays the other clip instead.
			if (prefs.getBoolean("first_time", true))
			{
				mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_help);
				mp.start();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_time", false);
				editor.commit();
			}
			else
			{
				mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_connecttoselectedtv);
				mp.start();
			}

			// The tables must exist before any recognizer result arrives, because onActivityResult
			// matches only against them.
			createLists();

			// Asks for the speech engine by package name. onInit sets the language from the
			// package name in the same way as onCreate did. If neither name matches, result stays
			// 0 and no language is set.
			tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					if (status == TextToSpeech.SUCCESS)
					{
						int result = 0;
						if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()))
						{
							Log.d(TAG, "tts setlanguage:" + locale);
							result = tts.setLanguage(locale);
						}
						else
						{
							if ("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
							{
								Log.d(TAG, "tts setlanguage:" + locale);
								Locale enLocale = new Locale("en", "US");
								result = tts.setLanguage(enLocale);
							}
						}
						// A missing or unsupported language is announced through the same engine,
						// with a flushing speak call.
						if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						{
							ttsSpeakMethod(getString(R.string.voice_activity_unavailable_command), true);
							Log.d(TAG, "tts speak: " + getString(R.string.voice_activity_unavailable_command));
							Log.d(TAG, "Language is missing data");
						}

					}
					else
					{
						// On a failed init, the message is still passed to ttsSpeakMethod. tts is
						// already assigned at this point, so the call reaches the engine.
						ttsSpeakMethod(getString(R.string.voice_activity_available_command_not_response), true);
						Log.d(TAG, "tts speak: " + getString(R.string.voice_activity_available_command_not_response));
						Log.d(TAG, "Text to speech is not successful");
					}
				}
			}, "com.google.android.tts");
		}
	}

	/**
	 * flush replaces anything queued, and no flush appends after it. tts is created in onCreate
	 * only when a TV is present; without one nothing is spoken.
	 */
	public void ttsSpeakMethod(String message, boolean flush)
	{
		if (tts == null)
		{
			return;
		}
		if (flush)
		{
			tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
		}
		else
		{
			tts.speak(message, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");

		super.onResume();
	}

	@Override
	public void onOpenBrowserStateChanged(boolean opened)
	{
	}

	/**
	 * Dismisses a spinner that is already showing before setting the new message and showing it
	 * again. progress must already be created, which onCreate does before its first call.
	 */
	public void showLoadingDialog(String message)
	{
		Log.d(TAG, "message:" + message);
		if ((progress != null) && (progress.isShowing()))
		{
			Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}
		progress.setMessage(message);
		progress.show();
	}

	@Override
	protected void onDestroy()
	{
		// Listener removal comes first, so no singleton callback can use tts or mp after they are
		// stopped below.
		tvCommunicator.removeStatusListener(this);
		tvCommunicator.removeConnectionListener(this);

		// Stops any speech in progress and shuts the engine down. tts is null when no TV was known
		// at onCreate.
		if (tts != null)
		{
			Log.d(TAG, "onDestroy: tts is not null");
			tts.stop();
			tts.shutdown();
		}
		if ((mp != null) && (mp.isPlaying()))
		{
			Log.d(TAG, "onDestroy: mp3 is not null");
			mp.stop();
		}
		// Releases the player even if it has finished playing. mp stays null when no clip was
		// created.
		if (mp != null)
		{
			mp.release();
		}
		if ((progress != null) && (progress.isShowing()))
		{
			Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}

		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause");

		super.onPause();
	}

	/**
	 * Fills the four lookup tables from string resources in the current locale. Each call appends,
	 * so a second call would duplicate the list entries. Collections.sort orders commandList by
	 * String natural order, which sets the phrase priority used in onActivityResult.
	 */
	private void createLists()
	{

		commandList.add(getString(R.string.voice_command_help));
		commandList.add(getString(R.string.voice_command_turn_off));
		commandList.add(getString(R.string.voice_command_turn_on));
		commandList.add(getString(R.string.voice_command_volume_up_disabled));
		commandList.add(getString(R.string.voice_command_volume_up2_disabled));
		commandList.add(getString(R.string.voice_command_volume_down_disabled));
		commandList.add(getString(R.string.voice_command_volume_down2_disabled));
		commandList.add(getString(R.string.voice_command_mute));
		commandList.add(getString(R.string.voice_command_mute_disabled));
		commandList.add(getString(R.string.voice_command_program_up));
		commandList.add(getString(R.string.voice_command_program_down));
		commandList.add(getString(R.string.voice_command_program_up2_disabled));
		commandList.add(getString(R.string.voice_command_program_down2_disabled));
		commandList.add(getString(R.string.voice_command_app_close_disabled));
		Collections.sort(commandList);

		// The empty key name is never sent, because the app-close phrase has its own branch before
		// the commandMap lookup.
		commandMap.put(getString(R.string.voice_command_app_close_disabled), "");
		commandMap.put(getString(R.string.voice_command_volume_up_disabled), "BUTTON_VOL_UP");
		commandMap.put(getString(R.string.voice_command_volume_up2_disabled), "BUTTON_VOL_UP");
		commandMap.put(getString(R.string.voice_command_volume_down_disabled), "BUTTON_VOL_DOWN");
		commandMap.put(getString(R.string.voice_command_volume_down2_disabled), "BUTTON_VOL_DOWN");
		commandMap.put(getString(R.string.voice_command_mute), "BUTTON_MUTE");
		commandMap.put(getString(R.string.voice_command_mute_disabled), "BUTTON_MUTE");
		commandMap.put(getString(R.string.voice_command_program_up), "BUTTON_PROG_UP");
		commandMap.put(getString(R.string.voice_command_program_down), "BUTTON_PROG_DOWN");
		commandMap.put(getString(R.string.voice_command_program_up2_disabled), "BUTTON_PROG_UP");
		commandMap.put(getString(R.string.voice_command_program_down2_disabled), "BUTTON_PROG_DOWN");
		// Both power phrases send the same power key. onActivityResult decides from the TV state
		// whether that key is sent at all.
		commandMap.put(getString(R.string.voice_command_turn_off), "BUTTON_POWER");
		commandMap.put(getString(R.string.voice_command_turn_on), "BUTTON_POWER");

		// Several phrases can share one reply target. For example, both volume-up phrases map to
		// their own reply strings, and speakOut follows each with the new volume.
		responseMap.put(getString(R.string.voice_command_volume_up_disabled), getString(R.string.voice_command_volume_up_disabled_resp));
		responseMap.put(getString(R.string.voice_command_volume_up2_disabled), getString(R.string.voice_command_volume_up2_disabled_resp));
		responseMap.put(getString(R.string.voice_command_volume_down_disabled),
				getString(R.string.voice_command_volume_down_disabled_resp));
		responseMap.put(getString(R.string.voice_command_volume_down2_disabled),
				getString(R.string.voice_command_volume_down2_disabled_resp));
		responseMap.put(getString(R.string.voice_command_turn_off), getString(R.string.voice_command_turn_off_disabled_resp));
		responseMap.put(getString(R.string.voice_command_turn_on), getString(R.string.voice_command_turn_on_disabled_resp));
		responseMap.put(getString(R.string.voice_command_mute), getString(R.string.voice_command_mute_disabled_resp));
		responseMap.put(getString(R.string.voice_command_mute_disabled), getString(R.string.voice_command_mute_disabled_resp));
		responseMap.put(getString(R.string.voice_command_program_up), getString(R.string.voice_command_program_up_disabled_resp));
		responseMap.put(getString(R.string.voice_command_program_down), getString(R.string.voice_command_program_down_disabled_resp));
		responseMap.put(getString(R.string.voice_command_program_up2_disabled), getString(R.string.voice_command_program_up2_disabled_resp));
		responseMap.put(getString(R.string.voice_command_program_down2_disabled),
				getString(R.string.voice_command_program_down2_disabled_resp));

		// The ten digit characters '0' to '9', in ascending order.
		numberList.add('0');
		numberList.add('1');
		numberList.add('2');
		numberList.add('3');
		numberList.add('4');
		numberList.add('5');
		numberList.add('6');
		numberList.add('7');
		numberList.add('8');
		numberList.add('9');

		// Channel names checked case-insensitively against handleChannelName to decide whether the
		// spoken reply includes a name.
		channelList.add("TRT 1");
		channelList.add("TRT HD");
		channelList.add("ATV");
		channelList.add("A HABER");
		channelList.add("SHOW TV");
		channelList.add("KANAL D");
		channelList.add("STAR TV");
		channelList.add("KANAL 7");
		channelList.add("TV 8");
		channelList.add("NTV");
		channelList.add("FOX TV");

		channelList.add("TRT HABER");
		channelList.add("CNN TÜRK");
		channelList.add("HABERTÜRK");
		channelList.add("TGRT HABER");
		channelList.add("ÜLKE TV");
		channelList.add("HALK TV");
		channelList.add("SKY TÜRK");

		channelList.add("TRT TÜRK");
		channelList.add("TV 2");
		channelList.add("KANAL A");
		channelList.add("BEYAZ TV");
		channelList.add("FLASH TV");

		channelList.add("NTV SPOR");
		channelList.add("TRT SPOR");
		channelList.add("A SPOR");

		channelList.add("TRT 3");
		channelList.add("TRT ÇOCUK");
		channelList.add("TRT BELGESEL");
		channelList.add("TRT AVAZ");
		channelList.add("TRT ARAPÇA");
		channelList.add("TRT OKUL");
		channelList.add("TRT MÜZİK");
		channelList.add("TRT DİYANET");
		channelList.add("TRT KURDİ");
		channelList.add("TRT 4K");

	}

	/**
	 * A first tap while a clip or speech is playing only stops it. Otherwise the tap re-reads
	 * volume and program from the TV. Only the program response opens the recognizer; the volume
	 * response only updates handleVolume. Both requests are sent one after the other, and the
	 * shown code does not order their replies.
	 */
	public void speakButtonClicked(View v)
	{
		boolean isSpeak = false;
		Log.d(TAG, "speakButtonClicked");
		// isSpeak records that something was interrupted. In that case no query is sent, and the
		// user has to tap again to speak.
		if ((mp != null) && (mp.isPlaying()))
		{
			Log.d(TAG, "mp3 is playing");
			isSpeak = true;
			mp.stop();
		}
		if ((tts != null) && (tts.isSpeaking()))
		{
			Log.d(TAG, "tts is speaking");
			isSpeak = true;
			tts.stop();
		}
		if (!isSpeak)
		{
			try
			{

				new GetVolumeCommand()
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						// Skipped when the activity is already finishing, so a second failure does
						// not repeat the message. The status is compared by its toString name: a
						// timeout gets the connection message and a longer wait, while any other
						// status gets the general error.
						if (!(isFinishing()))
						{
							Log.d(TAG, " speakButtonClicked GetVolumeCommand onFailure:" + status.toString());

							if ("VS_STATUS_TIMEOUT".equals(status.toString()))
							{
								ttsSpeakMethod(getString(R.string.voice_command_unexpected_connection_error), true);

								Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_connection_error));
								try
								{
									// The wait gives the message time to play before finish leads
									// to onDestroy, which stops the speech engine.
									Thread.sleep(4800);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
								Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));

								try
								{
									Thread.sleep(2500);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							Log.d(TAG, "speakButtonClicked GetVolumeCommand-onFailure is finish");
							finish();

						}

					}

					@Override
					public void onResponseReady(int volume)
					{
						Log.d(TAG, "speakButtonClicked GetVolumeCommand onResponseReady volume:" + volume);
						handleVolume = volume;

					}
				}.sendToTV();
				new GetProgramCommand()
				{

					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						if (!(isFinishing()))
						{
							Log.d(TAG, " speakButtonClicked GetProgramCommand onFailure:" + status.toString());
							if ("VS_STATUS_TIMEOUT".equals(status.toString()))
							{
								ttsSpeakMethod(getString(R.string.voice_command_unexpected_connection_error), true);
								Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_connection_error));
								try
								{
									Thread.sleep(4800);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
								Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));

								try
								{
									Thread.sleep(2500);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							Log.d(TAG, "speakButtonClicked GetProgramCommand-onFailure finish");
							finish();

						}
					}

					@Override
					public void onResponseReady(VSChannelFromTV channel)
					{
						// The current channel is copied into the handle fields only when its name
						// is found in TVChannelList. Otherwise the earlier values stay. The
						// recognizer opens in both cases, as long as both values are non-null.
						if ((channel != null) && (TVChannelList != null))
						{
							Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady TVChannelList.size" + TVChannelList.size());
							for (int x = 0; x < TVChannelList.size(); x++)
							{
								if (TVChannelList.get(x).getName().equals(channel.getName()))
								{
									handleChannelName = channel.getName();
									handleChannelIndex = channel.getServiceRSN();
									Log.d(TAG, "channelName: " + handleChannelName + " handleindex:" + handleChannelIndex);
									break;
								}
							}
							startVoiceRecognitionDisabledActivity();
						}
						else if (!(isFinishing()))
						{
							if (channel == null)
							{
								Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady channel is null finish");
								finish();
							}
							else if (TVChannelList == null)
							{
								Log.d(TAG, "speakButtonClicked GetProgramCommand onResponseReady TVChannelList is null finish");
								finish();

							}
						}
					}
				}.sendToTV();

			}
			catch (Exception e)
			{
				System.out.println(TAG + e);
			}
		}
	}

	/**
	 * Builds the recognizer intent with the package-based language tag, put into several extras.
	 * The result comes back to onActivityResult under REQUEST_CODE. If no app can handle the
	 * intent, the catch branch opens a store page for a voice search app through ACTION_VIEW
	 * instead.
	 */
	@SuppressLint("InlinedApi")
	protected void startVoiceRecognitionDisabledActivity()
	{
		Log.d(TAG, "startVoiceRecognitionDisabledActivity");
		// The same two package names as in onCreate. Tags: tr-TR for the first, en for the second.
		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName()))
		{
			language = "tr-TR";
		}
		else if ("com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
		{
			language = "en";
		}

		Log.d(TAG, "RecognizerIntent language:" + language);

		try
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
			intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, language);
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, language);
			intent.putExtra(RecognizerIntent.EXTRA_RESULTS, language);
			startActivityForResult(intent, REQUEST_CODE);
		}
		catch (ActivityNotFoundException e)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
			startActivity(browserIntent);
		}
	}

	/**
	 * Carries out one command phrase. Volume and channel keys first update the local mirror and
	 * check its bounds. When a bound is reached, an error is spoken and no key is sent. Mute and
	 * power skip those checks. If still in bounds, the key named by buttonName is sent and
	 * speakOut speaks the reply for resourceName.
	 */
	public void setRemoteButtonWithVoice(final String buttonName, String resourceName)
	{
		Boolean flagInBounds = true;
		Log.d(TAG, "resourceName:" + resourceName);
		if (buttonName.equalsIgnoreCase("BUTTON_VOL_UP"))
		{
			// At 100 nothing is sent and the volume-up error is spoken instead.
			if (handleVolume != 100)
			{
				flagInBounds = true;
				Log.d(TAG, "setRemoteButtonWithVoice BUTTON_VOL_UP handleVolume:" + handleVolume);
				// Clamps near the top of the range. With a step of 5, a volume of 97 becomes 100,
				// while 90 becomes 95.
				if (handleVolume >= (100 - VOLUME_CHANGE_NUMBER))
				{
					handleVolume = 100;
				}
				else
				{
					handleVolume = handleVolume + VOLUME_CHANGE_NUMBER;
				}
				// Set one step below the target; the volume-up key press sent below reaches it
				new SetVolumeCommand(handleVolume - 1)
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand BUTTON_VOL_UP onFailure:" + handleVolume);
						{
							Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
							ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

							try
							{
								Thread.sleep(2500);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							Log.d(TAG, "SetVolumeCommand-onFailure");
							if (!isFinishing())
							{
								Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand-onFailure finish");
								finish();
							}

						}
					}
				}.sendToTV();
				// The one-second pause lets the set-volume command go out before the key press
				// that follows the if-chain.
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				Log.d(TAG, "tts speak: " + getString(R.string.voice_command_volume_up_error));
				ttsSpeakMethod(getString(R.string.voice_command_volume_up_error), true);
				flagInBounds = false;
			}
		}
		else if (buttonName.equalsIgnoreCase("BUTTON_VOL_DOWN"))
		{
			// At 0 nothing is sent and the volume-down error is spoken instead.
			if (handleVolume != 0)
			{
				flagInBounds = true;
				Log.d(TAG, "setRemoteButtonWithVoice BUTTON_VOL_DOWN handleVolume:" + handleVolume);
				// Clamps near the bottom of the range. A volume of 3 becomes 0, while 12 becomes
				// 7.
				if (handleVolume <= VOLUME_CHANGE_NUMBER)
				{
					handleVolume = 0;
				}
				else
				{
					handleVolume = handleVolume - VOLUME_CHANGE_NUMBER;
				}
				// Set one step above the target; the volume-down key press sent below reaches it
				new SetVolumeCommand(handleVolume + 1)
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "setRemoteButtonWithVoice SetVolumeCommand BUTTON_VOL_DOWN onFailure:" + handleVolume);

						Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
						ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

						try
						{
							Thread.sleep(2500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						Log.d(TAG, "SetVolumeCommand-onFailure");
						if (!isFinishing())
						{
							finish();
						}
					}
				}.sendToTV();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				Log.d(TAG, "tts speak: " + getString(R.string.voice_command_volume_down_error));
				ttsSpeakMethod(getString(R.string.voice_command_volume_down_error), true);
				flagInBounds = false;
			}
		}
		else if (buttonName.equalsIgnoreCase("BUTTON_PROG_DOWN"))
		{
			// The first entry's service number is the lower bound. Example: current 5 with entries
			// numbered 1 to 10 gives 4 and its name. If 4 has no entry, the prog-down gap error is
			// spoken, the index goes back to 5, and the method returns without sending a key.
			// flagInBounds keeps its initial true here.
			if ((TVChannelList.size() != 0) && (handleChannelIndex != TVChannelList.get(0).getServiceRSN()))
			{

				handleChannelIndex--;
				int i;
				boolean flagNumberisOK = false;
				for (i = 0; i < TVChannelList.size(); i++)
				{
					if (TVChannelList.get(i).getServiceRSN() == handleChannelIndex)
					{
						handleChannelName = TVChannelList.get(i).getName();
						flagNumberisOK = true;
						break;
					}
				}
				// The gap check looks up the new number in TVChannelList before the key is sent.
				// That keeps handleChannelIndex and handleChannelName matching a real entry.
				if (flagNumberisOK == false)
				{
					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_prog_down_error2));
					ttsSpeakMethod(getString(R.string.voice_command_prog_down_error2), true);
					handleChannelIndex++;
					return;
				}
				Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_DOWN handleChannelName:" + handleChannelName + " handlechannelindex:"
						+ handleChannelIndex);
			}
			else
			{
				Log.d(TAG, "tts speak: " + getString(R.string.voice_command_program_down_error));
				ttsSpeakMethod(getString(R.string.voice_command_program_down_error), true);
				Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_DOWN TVChannellist null");
				flagInBounds = false;
			}
		}
		else if (buttonName.equalsIgnoreCase("BUTTON_PROG_UP"))
		{
			// The last entry's service number is the upper bound. Example: current 10 and last 10
			// gives the "already last" error. Current 7 with no entry numbered 8 speaks the gap
			// error, restores 7 and returns.
			if ((TVChannelList.size() != 0) && (handleChannelIndex != TVChannelList.get(TVChannelList.size() - 1).getServiceRSN()))
			{
				flagInBounds = true;
				handleChannelIndex++;
				int i;
				boolean flagNumberisOK = false;
				for (i = 0; i < TVChannelList.size(); i++)
				{
					if (TVChannelList.get(i).getServiceRSN() == handleChannelIndex)
					{
						handleChannelName = TVChannelList.get(i).getName();
						flagNumberisOK = true;
						break;
					}
				}

				if (flagNumberisOK == false)
				{
					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_prog_up_error2));
					ttsSpeakMethod(getString(R.string.voice_command_prog_up_error2), true);
					handleChannelIndex--;
					return;
				}
				Log.d(TAG, "setRemoteButtonWithVoice BUTTON_PROG_UP handleChannelIndex:" + handleChannelIndex + "TVChannelList.size():"
						+ TVChannelList.size() + "handleChannelName:" + handleChannelName);
			}
			else
			{
				Log.d(TAG, "tts speak: " + getString(R.string.voice_command_program_up_error));
				ttsSpeakMethod(getString(R.string.voice_command_program_up_error), true);
				flagInBounds = false;
				Log.d(TAG, "sonuncu kanal BUTTON_PROG_UP TVChannellist null");
			}
		}
		// The key is sent and speakOut is queued at once. The reply does not wait for the command
		// to succeed; a failure later flushes it with the error message and finishes the activity.
		if (flagInBounds)
		{
			new RemoteCommand(buttonName)
			{
				@Override
				public void onFailure(BaseCommand.StatusCode status)
				{
					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
					try
					{
						Thread.sleep(2500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Log.d(TAG, "RemoteCommand-onFailure");
					if (!isFinishing())
					{
						Log.d(TAG, "setRemoteButtonWithVoice RemoteCommand-onFailure finish");
						finish();
					}
				}
			}.sendToTV();
			speakOut(resourceName);
		}
	}

	/**
	 * Speaks the mapped reply with a flushing call, then appends details. Volume phrases add the
	 * new volume; for example, 45 after volume up becomes 50, which is read out. Program phrases
	 * add the channel number, and the name when channelList has it. Keys without a reply entry
	 * speak nothing.
	 */
	private void speakOut(String commandKey)
	{

		Log.d(TAG, "speakOut commandKey:" + commandKey);
		String returnText;
		if (responseMap.containsKey(commandKey))
		{
			returnText = responseMap.get(commandKey);
			Log.d(TAG, "speakOut commandKey: " + commandKey + " returnText: " + returnText);
			Log.d(TAG, "tts speak: " + returnText);
			ttsSpeakMethod(returnText, true);

			// Matches ignore case. The string resources are read again on each call, so they
			// follow the current locale.
			if (commandKey.equalsIgnoreCase(getString(R.string.voice_command_volume_up_disabled))
					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_volume_up2_disabled))
					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_volume_down_disabled))
					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_volume_down2_disabled)))
			{
				Log.d(TAG, "handleVolume: " + handleVolume);
				Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_new_volume), handleVolume));
				ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_new_volume), handleVolume), false);
			}
			else if (commandKey.equalsIgnoreCase(getString(R.string.voice_command_program_up))

					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_program_up2_disabled))
					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_program_down))
					|| commandKey.equalsIgnoreCase(getString(R.string.voice_command_program_down2_disabled)))
			{
				Log.d(TAG, "handleChannelName: " + handleChannelName);
				boolean flagIsChannelList = false;
				// The name is spoken only for channels in channelList. Any other channel gets the
				// number-only reply, queued after the command reply.
				for (int x = 0; x < channelList.size(); x++)
				{
					if (channelList.get(x).equalsIgnoreCase(handleChannelName))
					{
						Log.d(TAG, "yeni kanal kanal listesinde var:" + handleChannelName);
						Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_with_index), handleChannelIndex)
								+ String.format(getResources().getString(R.string.voice_command_open_with_index2), handleChannelName));
						ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index), handleChannelIndex), true);
						ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2), handleChannelName), false);
						flagIsChannelList = true;
						break;
					}
				}
				if (!flagIsChannelList)
				{
					Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_without_name), handleChannelIndex));
					ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name), handleChannelIndex), false);
				}
			}
			else if (commandKey.equalsIgnoreCase(getString(R.string.voice_command_turn_off)))
			{

				// After the turn-off reply, the thread waits 2.5 seconds before returning.
				try
				{
					Thread.sleep(2500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Log.d(TAG, "speakOut try-catch finish");

			}
		}
	}

	/**
	 * On a new thread, presses the source key, waits one second, then presses the digit key. For
	 * example, "3" sends BUTTON_SOURCE and then BUTTON_3. The one-element array lets the failure
	 * callbacks write the result: locals captured by anonymous classes must be effectively final.
	 */
	private boolean openSourceInNewThread(final String number)
	{
		final boolean[] succeeded =
		{ true };
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				new RemoteCommand("BUTTON_SOURCE")
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
						ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
						try
						{
							Thread.sleep(2500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						Log.d(TAG, "openSourceInNewThread-onFailure");
						succeeded[0] = false;

						if (!isFinishing())
						{
							Log.d(TAG, "openSourceInNewThread onFailure finish");
							finish();
						}
					}
				}.sendToTV();
				// The one-second gap keeps the source key ahead of the digit key on the TV.
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e2)
				{
					e2.printStackTrace();
				}
				new RemoteCommand("BUTTON_" + number)
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
						ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
						try
						{
							Thread.sleep(2500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						Log.d(TAG, "openSourceInNewThread-onFailure");
						succeeded[0] = false;

						if (!isFinishing())
						{
							Log.d(TAG, "RemoteCommand-onFailure finish");
							finish();
						}
					}
				}.sendToTV();
			}
		};
		thread.start();
		return succeeded[0];
	}

	/**
	 * On a new thread, sets the volume one above the target and then presses volume down. For
	 * example, 30 sets 31 and then sends BUTTON_VOL_DOWN. The parameter hides the field of the
	 * same name. The method returns true as soon as the thread has started.
	 */
	private boolean setVolumeWithVoice(final int handleVolume)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// Set one step above the target; the volume-down key press sent below reaches it
				new SetVolumeCommand(handleVolume + 1)
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
						ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
						try
						{
							Thread.sleep(2500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						Log.d(TAG, "setVolumeWithVoice-onFailure");
						if (!isFinishing())
						{
							Log.d(TAG, "setVolumeWithVoice SetVolumeCommand-onFailure finish");
							finish();
						}
					}
				}.sendToTV();
				// The one-second pause keeps the set-volume command ahead of the key press.
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e2)
				{
					e2.printStackTrace();
				}
				new RemoteCommand("BUTTON_VOL_DOWN")
				{
					@Override
					public void onFailure(BaseCommand.StatusCode status)
					{
						Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
						ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
						try
						{
							Thread.sleep(2500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						Log.d(TAG, "setVolumeWithVoice-onFailure");
						if (!isFinishing())
						{
							Log.d(TAG, "setVolumeWithVoice RemoteCommand-onFailure finish");
							finish();
						}
					}
				}.sendToTV();
			}
		};
		thread.start();
		return true;
	}

	/**
	 * Resets the per-result flags, then reads the candidates only for our request code with
	 * RESULT_OK. All handling runs in the GetStateCommand response, in stages: command phrases,
	 * then phrases with digits, then channel names, then the "unavailable" fallback. Each stage
	 * runs only while flag_result is false and flagWarning is true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ArrayList<String> matches = null;
		flagWarning = true;
		noKeySent = true;
		noMatchHandled = true;
		Log.d(TAG, " onActivityResult resultCode " + resultCode);
		flag_result = false;
		if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK))

		{
			// RESULT_OK from the recognizer is expected to carry an intent, which is dereferenced
			// here.
			matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null)
			{
				for (String string : matches)
				{
					System.out.println("onActivityResult anlasilan sozcukler : " + string);
				}
			}
		}
		if (matches != null)
		{
			finalMatches = matches;
			// The candidates are kept in a field, because the response callback runs after this
			// method has returned.
			sendStateQuery(new GetStateCommand()
			{

				@Override
				public void onResponseReady(TV.TVState state)
				{
					Log.d(TAG, "finalMatches.size:" + finalMatches.size() + "    commandList.size:" + commandList.size());
					// Commands in sorted order form the outer loop, candidates the inner one, and
					// equality ignores case. While the TV is not in standby, the first match
					// clears noMatchHandled and every other pair is skipped. In standby only the
					// turn-on path clears noKeySent, so other matching pairs can each speak the
					// turn-off message.
					for (int j = 0; j < commandList.size(); j++)
					{
						for (int i = 0; i < finalMatches.size(); i++)
						{
							if (noKeySent && noMatchHandled)
							{
								if (finalMatches.get(i).equalsIgnoreCase(commandList.get(j)))
								{
									Log.d(TAG,
											"onActivityResult matches commandlist de var. " + commandList.get(j) + "     finalMatches.get(i):"
													+ finalMatches.get(i));
									// Not in standby: every matched phrase sets flag_result,
									// including phrases that only speak a message. That keeps the
									// digit and name stages from running.
									if (TV.TVState.ACTIVESTNDBY != state)
									{
										Log.d(TAG, "onActivityResult matches commandlist de var. " + commandList.get(j));
										Log.d("tv_state", "getTvState():" + VSSuperTVCommunicator.getInstance().getTV().getTvState());
										flag_result = true;
										// Turn on while the TV is already on speaks an error and
										// sends no power key.
										if (finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_turn_on)))
										{
											Log.d(TAG, "tts speak: " + getString(R.string.voice_command_turn_on_error));
											ttsSpeakMethod(getString(R.string.voice_command_turn_on_error), true);
											flagWarning = false;
											try
											{
												Thread.sleep(2000);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											Log.d(TAG, getString(R.string.voice_command_turn_on_error));
										}

										else if (finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_app_close_disabled)))
										{
											Log.d(TAG, "tts speak: " + getString(R.string.voice_command_app_close_disabled_resp));
											ttsSpeakMethod(getString(R.string.voice_command_app_close_disabled_resp), true);
											flagWarning = false;
											try
											{
												Thread.sleep(4000);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											Log.d(TAG, "onActivityResult app is closing");
											finishAffinity();
										}
										else if (finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_help)))
										{
											flagWarning = false;
											// Replaces mp with a new player, releasing the one
											// before.
											if (mp != null)
											{
												mp.release();
											}
											mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_help);
											mp.start();
											Log.d(TAG, " onActivityResult mp is playing");
											flagWarning = false;
										}

										else if (commandMap.containsKey(commandList.get(j)))
										{
											Log.d(TAG, "onActivityResult komut setRemoteButtonWithVoice gonderildi " + commandList.get(j));

											setRemoteButtonWithVoice(commandMap.get(commandList.get(j)), commandList.get(j));
											noKeySent = false;
											flagWarning = false;
										}
										else
										{

											Log.d(TAG, "noKeySent:" + noKeySent + "   noMatchHandled:" + noMatchHandled);

											Log.d(TAG, "onactivityresult tts speak: "
													+ getString(R.string.voice_activity_available_command_not_found));
											ttsSpeakMethod(getString(R.string.voice_activity_available_command_not_found), true);
											flagWarning = false;

										}
										noMatchHandled = false;
									}
									else
									{
										// In standby only turn on sends a key, the power key from
										// commandMap. Help still replays its clip, and every other
										// phrase gets the turn-off message.
										if (finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_turn_on)))
										{
											setRemoteButtonWithVoice(commandMap.get(commandList.get(j)), commandList.get(j));
											noKeySent = false;
											flagWarning = false;
											Log.d(TAG, "tv close " + getString(R.string.voice_command_turn_on));
										}
										else if (finalMatches.get(i).equalsIgnoreCase(getString(R.string.voice_command_help)))
										{
											flagWarning = false;
											if (mp != null)
											{
												mp.release();
											}
											mp = MediaPlayer.create(getApplicationContext(), R.raw.disabled_help);
											mp.start();
											Log.d(TAG, " onActivityResult mp is playing");
											flagWarning = false;
										}
										else
										{
											Log.d("VoiceRecognition", "onActivityResult tts speak:" + getString(R.string.voice_command_turn_off_error));
											ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
											flagWarning = false;
										}
									}
								}

							}
						}
					}
					// Digit stage. The first candidate holding a digit plus the channel word
					// followed by a space, or the source word followed by a space, is used and
					// ends the loop. The set-volume word does not end the loop unless the volume
					// is applied.
					if (!flag_result && flagWarning)
					{
						if (TV.TVState.ACTIVESTNDBY != state)
						{

							for (int i = 0; i < finalMatches.size(); i++)
							{
								String num = finalMatches.get(i);
								Log.d(TAG, "anlasilan integer contains num:" + num);
								// True when the phrase contains at least one digit anywhere.
								if (num.matches(".*\\d+.*"))
								{
									if ((num.contains(getString(R.string.voice_command_channel) + " "))
											|| (num.toLowerCase().contains(getString(R.string.voice_command_channel).toLowerCase() + " ")))
									{
										Log.d(TAG, "anlasilan kanal + number");
										// All digits are joined. For example, "channel 1 2"
										// becomes "12" and is matched as service number 12.
										num = stripNonDigits(num);
										if (!(num.equals("")))
										{

											boolean flagIsInChannelList = false;
											for (int x = 0; x < TVChannelList.size(); x++)
											{

												// The first entry with that service number wins. The
												// handle fields are set, the channel is set by its
												// digit string, and the number and name are spoken
												// when the name is in channelList.
												if (TVChannelList.get(x).getServiceRSN() == Integer.parseInt(num))
												{
													handleChannelName = TVChannelList.get(x).getName();
													handleChannelIndex = Integer.parseInt(num);
													new SetChannelCommand(num)
													{
														@Override
														public void onFailure(BaseCommand.StatusCode status)
														{

															Log.d(TAG, "onActivityResult SetChannelCommand onResponseReady  statusCode: " + status);
															Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
															ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

															try
															{
																Thread.sleep(2500);
															}
															catch (InterruptedException e)
															{
																e.printStackTrace();
															}
															Log.d(TAG, "SetChannelCommand-onFailure");

															finish();
														}
													}.sendToTV();

													boolean isContainsChannelList = false;
													String openChannelwithIndex = null;
													for (int k = 0; k < channelList.size(); k++)
													{
														if (channelList.get(k).equalsIgnoreCase(handleChannelName))
														{
															Log.d(TAG, "handlechannelname:" + handleChannelName + " channellist:" + channelList.get(k));

															isContainsChannelList = true;
															ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index),
																	handleChannelIndex), true);
															ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2),
																	handleChannelName), false);
															break;
														}

													}
													if (!isContainsChannelList)
													{
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name),
																handleChannelIndex), true);

													}
													Log.d(TAG, "tts speak: " + openChannelwithIndex);
													flag_result = true;
													flagIsInChannelList = true;
													break;
												}
											}
											// No entry with that service number: the list-size
											// message is spoken with the number, and flagWarning
											// is cleared so the fallback stays silent.
											if (!flagIsInChannelList)
											{
												{
													flagWarning = false;
													Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_channel_list_size),
															Integer.parseInt(num)));
													ttsSpeakMethod(String.format(getResources().getString(R.string.voice_channel_list_size),
															Integer.parseInt(num)), true);
												}
											}
										}
										// Ends the candidate loop after the first channel phrase,
										// whether or not a channel was found.
										break;
									}
									else if ((num.contains(getString(R.string.voice_command_source).toLowerCase() + " "))
											|| (num.contains(getString(R.string.voice_command_source) + " ")))
									{
										num = stripNonDigits(num);
										Log.d(TAG, "anlasilan kaynak + number");
										// Only a single digit below 10 reaches
										// openSourceInNewThread, because of the short-circuit
										// order. For example, "source 3" sends the source key and
										// then key 3. Any other value gets the not-available
										// message.
										if (!(num.equals("")) && Integer.parseInt(num) < 10 && openSourceInNewThread(num))
										{
											ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_source_response), num), false);
											Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_source_response), num));
											flag_result = true;
										}
										else
										{
											flagWarning = false;
											ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_source_not_response), num),
													true);
											Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_source_not_response), num));
										}
										break;
									}
									else if (num.contains(getString(R.string.voice_command_set_volume)))
									{

										num = stripNonDigits(num);

										if (!(num.equals("")))
										{
											// Volumes outside 0 to 100 only speak an error.
											if ((Integer.parseInt(num)) > 100 || (Integer.parseInt(num)) < 0)
											{
												flagWarning = false;
												Log.d(TAG, "tts speak: "
														+ String.format(getResources().getString(R.string.voice_command_new_volume_error), Integer.parseInt(num)));
												ttsSpeakMethod(
														String.format(getResources().getString(R.string.voice_command_new_volume_error), Integer.parseInt(num)),
														false);
											}
											else
											{
												handleVolume = Integer.parseInt(num);
												if (setVolumeWithVoice(handleVolume))
												{
													Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_new_volume), handleVolume));
													ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_new_volume), handleVolume), false);
													flag_result = true;
													break;
												}
											}
										}
									}

								}
							}
						}
						else
						{
							Log.d("VoiceRecognition", "onActivityResult tts speak:" + getString(R.string.voice_command_turn_off_error));
							ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
							flagWarning = false;
						}
					}
					// Name stage. Channels are checked in list order against every candidate,
					// ignoring case. The first match sends SetChannelCommand with that channel's
					// service number as text, updates the handle fields and speaks the number,
					// plus the name when channelList has it.
					if (!flag_result && flagWarning)
					{
						if (TV.TVState.ACTIVESTNDBY != state)
						{

							if (TVChannelList != null)
							{
								flagFoundSearchedTV = false;
								Log.d(TAG, "onActivityResult TVChannellistsize" + TVChannelList.size());
								// flagFoundSearchedTV makes the inner condition false for every
								// later channel once one has matched. The break only leaves the
								// candidate loop.
								for (int j = 0; j < TVChannelList.size(); j++)
								{
									for (int i = 0; i < finalMatches.size(); i++)
									{
										if (!flagFoundSearchedTV && finalMatches.get(i).equalsIgnoreCase(TVChannelList.get(j).getName()))
										{
											int number = TVChannelList.get(j).getServiceRSN();
											Log.d(TAG, "onActivityResult TVChannelList:" + TVChannelList.get(j).getName() + " number:" + number);
											flagFoundSearchedTV = true;
											{
												new SetChannelCommand("" + number)
												{

													@Override
													public void onFailure(BaseCommand.StatusCode status)
													{

														Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
														ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

														try
														{
															Thread.sleep(2500);
														}
														catch (InterruptedException e)
														{
															e.printStackTrace();
														}
														Log.d(TAG, "SetChannelCommand-onFailure");

														finish();
													}
												}.sendToTV();

												handleChannelIndex = TVChannelList.get(j).getServiceRSN();
												handleChannelName = TVChannelList.get(j).getName();
												Log.d(TAG, "onActivityResult handleChannelIndex" + (handleChannelIndex) + "handleChannelName:" + handleChannelName);
												flag_result = true;

												Boolean isContainsChannelList = false;
												for (int k = 0; k < channelList.size(); k++)
												{
													if (channelList.get(k).equalsIgnoreCase(handleChannelName))
													{
														Log.d(TAG, "handlechannelname:" + handleChannelName + " channellist:" + channelList.get(k));

														isContainsChannelList = true;
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index), number), true);
														ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_with_index2), handleChannelName),
																false);
														break;
													}

												}
												if (!isContainsChannelList)
												{
													ttsSpeakMethod(String.format(getResources().getString(R.string.voice_command_open_without_name), number), true);
												}
												Log.d(TAG, "handlechannelname:" + handleChannelName + " isContainsChannelList:" + isContainsChannelList + "  openChannelwithIndex:"
														+ String.format(getResources().getString(R.string.voice_command_open_without_name), number));
												Log.d(TAG, "tts speak: " + String.format(getResources().getString(R.string.voice_command_open_without_name), number));
												break;
											}
										}
									}
								}
							}
							else
							{
								Log.d(TAG, "onActivityResult kanal kanal ismiyle açma kısmı, TVChannellist null");
								flagWarning = false;
								ttsSpeakMethod(getString(R.string.voice_channel_not_list), true);
								Log.d(TAG, "tts speak: " + getString(R.string.voice_channel_not_list));

							}
						}
						else
						{
							Log.d("VoiceRecognition", "onActivityResult tts speak:" + getString(R.string.voice_command_turn_off_error));
							ttsSpeakMethod(getString(R.string.voice_command_turn_off_error), true);
							flagWarning = false;
						}
					}
					Log.d(TAG, "flag_result:" + flag_result + "    flagWarning:" + flagWarning);
					// Reached only when no stage acted and no specific message was spoken. For
					// example, an unrelated phrase with the TV on gets the "unavailable command"
					// reply.
					if (!flag_result && flagWarning)
					{

						ttsSpeakMethod(getString(R.string.voice_activity_unavailable_command), true);
						Log.d(TAG, "end of tts speak: " + getString(R.string.voice_activity_unavailable_command));
					}
				}

				// A failed state query only speaks the general error, and the activity stays open.
				@Override
				public void onFailure(BaseCommand.StatusCode status)
				{
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the TV state query whose answer handles the recognized phrases.
	 */
	protected void sendStateQuery(GetStateCommand command)
	{
		command.sendToTV();
	}

	/**
	 * Keeps only characters between 47 and 58, exclusive; these are the ASCII codes just outside
	 * '0' to '9'. For example, "kanal 2 4" gives "24". With no digits the result is empty, which
	 * the callers check for before parsing.
	 */
	public String stripNonDigits(final CharSequence input)
	{
		final StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++)
		{
			final char c = input.charAt(i);
			if ((c > 47) && (c < 58))
			{
				sb.append(c);
			}
		}
		Log.d(TAG, "sb: " + sb);
		return sb.toString();
	}

	/**
	 * Sends three queries in turn: the active channel list, the volume and the current program.
	 * Only the channel list response dismisses the spinner, so a null list leaves it showing. A
	 * failure of any query, or an exception while sending them, speaks the error, waits 2.5
	 * seconds and finishes.
	 */
	@Override
	public void onConnectionEstablished()
	{
		Log.d(TAG, "onconnectionestablish called");
		try
		{

			new GetActiveChannelListCommand()
			{
				@Override
				public void onResponseReady(ArrayList<VSChannelFromTV> activeChannelList)
				{
					Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand onResponseReady  called ");
					if (activeChannelList != null)
					{

						// The TV's list object is kept as is, and the rename below changes its
						// entries in place.
						TVChannelList = activeChannelList;
						for (int i = 0; i < TVChannelList.size(); i++)
						{
							Log.d("dev", TVChannelList.get(i).getName());
						}
						Log.d(TAG, "ActiveChannellist copied");
						Log.d(TAG, "channel list contains tv 8");
						for (int i = 0; i < TVChannelList.size(); i++)
						{

							// A channel name reported without a space is renamed to the spaced
							// form held in channelList. The later case-insensitive name lookups
							// and spoken names then find it.
							if (TVChannelList.get(i).getName().equalsIgnoreCase("tv8"))
							{

								Log.d(TAG, "exception for TV 8");
								TVChannelList.get(i).setName("TV 8");
								Log.d(TAG, "tv8 new name: " + TVChannelList.get(i).getName());

							}
						}
						removeProgress();

					}
					else
					{
						Log.d(TAG, "activechannellist null");
					}
				}

				@Override
				public void onFailure(BaseCommand.StatusCode status)
				{
					Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand onFailure  called ");

					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

					try
					{
						Thread.sleep(2500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Log.d(TAG, "onConnectionEstablished GetActiveChannelListCommand-onFailure finish");
					finish();

				}
			}.sendToTV();
			new GetVolumeCommand()
			{
				@Override
				public void onFailure(BaseCommand.StatusCode status)
				{
					Log.d(TAG, "  GetVolumeCommand onFailure:" + status.toString());

					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

					try
					{
						Thread.sleep(2500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Log.d(TAG, "onConnectionEstablished GetVolumeCommand-onFailure finish");
					finish();

				}

				@Override
				public void onResponseReady(int volume)
				{
					Log.d(TAG, " GetVolumeCommand onResponseReady volume:" + volume);
					handleVolume = volume;

				}
			}.sendToTV();
			new GetProgramCommand()
			{
				@Override
				public void onFailure(BaseCommand.StatusCode status)
				{
					Log.d(TAG, " onconnectionestablished GetProgramCommand onFailure:" + status.toString());

					Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
					ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

					try
					{
						Thread.sleep(2500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Log.d(TAG, "onConnectionEstablished GetProgramCommand-onFailure finish");
					finish();
				}

				@Override
				public void onResponseReady(VSChannelFromTV channel)
				{
					// A null channel leaves the earlier handle values unchanged.
					if (channel != null)
					{
						handleChannelName = channel.getName();
						handleChannelIndex = channel.getServiceRSN();
					}
				}
			}.sendToTV();

		}
		catch (Exception e)
		{

			Log.d(TAG, "tts speak: " + getString(R.string.voice_command_unexpected_error));
			ttsSpeakMethod(getString(R.string.voice_command_unexpected_error), true);

			Log.d(TAG, "Try catch Exception:" + e.getStackTrace());

			try
			{
				Thread.sleep(2500);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			Log.d(TAG, "onConnectionEstablished catch-Exception finish");
			finish();

		}
	}

	/**
	 * Hides the connecting spinner only if it is showing. Calling it again has no effect.
	 */
	protected void removeProgress()
	{
		if ((progress != null) && (progress.isShowing()))
		{
			Log.d(TAG, "progress.dismiss()");
			progress.dismiss();
		}

	}

	/**
	 * Skipped when the activity is already finishing, so the message is not repeated. The
	 * 3.5-second wait lets the connection message play before finish leads to onDestroy stopping
	 * speech.
	 */
	@Override
	public void onConnectionProblemOccured(int problemType)
	{
		if (!(isFinishing()))
		{
			Log.d(TAG, "onConnectionProblemOccured called problemType: " + problemType);
			ttsSpeakMethod(getString(R.string.voice_command_connection_error), true);
			Log.d(TAG, "tts speak: " + getString(R.string.voice_command_connection_error));
			try
			{
				Thread.sleep(3500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			Log.d(TAG, "onConnectionProblemOccured finish");
			finish();
		}

	}

	/**
	 * Touchpad events need no handling on this screen. Of the status callbacks, only the shutdown
	 * event does anything here.
	 */
	@Override
	public void onTouchpadConnectionEstablished()
	{
	}

	@Override
	public void onRecordingListChanged()
	{
	}

	@Override
	public void onReminderListChanged()
	{
	}

	@Override
	public void onChannelListChanged()
	{
	}

	/**
	 * With no isFinishing check, the TV-off message is spoken and the activity finishes after 2.5
	 * seconds, even while it is already closing.
	 */
	@Override
	public void onTVShutDown()
	{

		ttsSpeakMethod(getString(R.string.voice_command_tv_close), true);
		Log.d(TAG, "tts speak: " + getString(R.string.voice_command_tv_close));
		try
		{
			Thread.sleep(2500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		Log.d(TAG, "onTVShutDown finish");
		finish();
	}

	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState keyboardState)
	{
	}

	@Override
	public void onPortalStateChanged(boolean opened)
	{
	}

	@Override
	public void onFollowMeTVStopped()
	{
	}

}
