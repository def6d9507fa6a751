package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tvstandin.TvStandIn.Model.MB100;
import static tvstandin.TvStandIn.Model.MB100V2;
import static tvstandin.TvStandIn.Model.MB90;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tvstandin.TvStandIn;

/** The commands an app sends, on each protocol. */
public class CommandsTest extends StandInTestBase {

    interface Job {
        void run(TvStandIn tv) throws Exception;
    }

    /** Connects to each model in turn and runs the job on it. */
    void on(Job job, TvStandIn.Model... models) throws Exception {
        for (TvStandIn.Model model : models) {
            TvStandIn tv = connect(model);
            job.run(tv);
            disconnect();
            tv.stop();
        }
    }

    void on(Job job) throws Exception {
        on(job, MB90, MB100, MB100V2);
    }

    /** An MB90 whose software is too old for SETCHANNEL and GETVOLUME: the library sends keys. */
    TvStandIn connectOldMb90() throws Exception {
        TvStandIn old = new TvStandIn(MB90, "127.0.0.2");
        old.softwareVersion = "330";
        return connect(old);
    }

    /** The key codes the TV received. */
    static List<String> keys(TvStandIn tv) {
        // Keeps only commands logged as "key <code>", the MB90 form; other commands are left out.
        return tv.commands().stream().filter(c -> c.startsWith("key")).collect(Collectors.toList());
    }

    @Test
    public void remoteKeysReachTheTv() throws Exception {
        on(tv -> {
            new RemoteCommand(RemoteCommand.BUTTON_PROG_UP) {
                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            // \b keeps 1032 from matching inside a longer number.
            assertTrue(tv.waitFor(c -> c.matches(".*\\b1032\\b.*"), 5000) != null);
            // Programme up from channel 1 lands on 2.
            await(() -> tv.currentRsn == 2);
        });
    }

    @Test
    public void keyboardTextReachesTheTv() throws Exception {
        on(tv -> {
            for (String code : new String[] { "72", "105", "8", "33" }) {
                // Each code waits for the typed text to change before the next is sent, which
                // keeps the codes in order.
                int length = tv.typed.length();
                new KeyboardCommand(code) {
                    @Override
                    public void onFailure(StatusCode reason) {
                    }
                }.sendToTV();
                await(() -> tv.typed.length() != length);
            }
            assertEquals("H!", tv.typed.toString());
        });
    }

    @Test
    public void touchpadMovesAndClicks() throws Exception {
        on(tv -> {
            if (tv.model == MB90) {
                // The saved local port is taken: the problem is told, and the next try connects.
                try (ServerSocket taken = new ServerSocket(0)) {
                    // Port 0 takes any free port. Saving that port as the touchpad's local port
                    // makes the attempt below fail with problem 1 while the socket is open.
                    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                            .putInt("touchpadLocalPort", taken.getLocalPort()).commit();
                    lib.createTouchpadConnection();
                    await(() -> events.contains("problem 1"));
                }
                // Made after try-with-resources has closed the socket.
                lib.createTouchpadConnection();
                await(() -> events.contains("touchpad"));
            }
            new TouchCommand(5, -3, 2) {
                @Override
                public void onFailure(StatusCode reason) {
                }
            }.sendToTV();
            await(() -> tv.pointerX == 5 && tv.pointerY == -3 && tv.button == 2);
            new TouchOKCommand() {
                @Override
                public void onFailure(StatusCode reason) {
                }
            }.sendToTV();
            // The click's button value depends on the protocol: 1 on MB90, 0 on the others.
            await(() -> tv.button == (tv.model == MB90 ? 1 : 0));
        }, MB90, MB100V2);
    }

    @Test
    public void volumeGetSetAdjust() throws Exception {
        on(tv -> {
            new SetVolumeCommand(33) {
                @Override
                public void onFailure(StatusCode reason) {
                }
            }.sendToTV();
            await(() -> tv.volume == 33);
            tv.wsReplyDelayMs = -100; // v2: the answer comes before the HTTP reply
            askVolume();
            assertEquals(33, answer(0));
            new AdjustVolumeByCommand(-3) {
                @Override
                public void onFailure(StatusCode reason) {
                }
            }.sendToTV();
            // 33 minus 3 gives 30.
            await(() -> tv.volume == 30);
        });
        TvStandIn old = connectOldMb90();
        new AdjustVolumeByCommand(2) {
            @Override
            public void onFailure(StatusCode reason) {
            }
        }.sendToTV();
        // From the starting volume 20, a step of 2 gives 22, sent as two separate volume keys.
        await(() -> old.volume == 22);
        assertEquals(Arrays.asList("key 1016", "key 1016"), keys(old));
        // While the keys go out one by one, the TV's messages are read.
        Thread adjust = new Thread(() -> new AdjustVolumeByCommand(-10) {
            @Override
            public void onFailure(StatusCode reason) {
            }
        }.sendToTV());
        // The ten-key adjustment is still running when the state is checked below, so it runs on
        // its own thread.
        adjust.start();
        // The state change is sent after the first key down arrives, and it must reach the library
        // before the ten-key command ends.
        old.waitFor("key 1017", 5000);
        old.tvState("EPG");
        await(() -> lib.getTV().getTvState() == TV.TVState.EPG);
        assertTrue(adjust.isAlive());
        adjust.join();
    }

    /** Going back and picking the same v2 TV again: each query still gets the answer to its own request. */
    @Test
    public void v2QueriesAfterPickingTheSameTvAgainGetTheirOwnAnswers() throws Exception {
        TvStandIn tv = connect(MB100V2);
        // Disconnects and picks the same TV twice before any query is made.
        for (int i = 0; i < 2; i++) {
            disconnect();
            pick(tv);
        }
        tv.volume = 33;
        askVolume();
        // The first answer must carry 33.
        assertEquals(33, answer(0));
        tv.volume = 44;
        askVolume();
        // The second answer must carry 44, not a repeat of the first.
        assertEquals(44, answer(1));
        tv.currentRsn = 4;
        new GetProgramCommand() {
            @Override
            public void onResponseReady(VSChannelFromTV program) {
                // A missing programme is recorded as null rather than failing inside the callback.
                answers.add(program == null ? null : program.getName() + program.getServiceRSN());
            }

            @Override
            public void onFailure(StatusCode reason) {
                answers.add(reason);
            }
        }.sendToTV();
        assertEquals("Music4", answer(2));
    }

    @Test
    public void channelsListProgrammeSetAndEdit() throws Exception {
        on(tv -> {
            new GetActiveChannelListCommand() {
                @Override
                public void onResponseReady(ArrayList<VSChannelFromTV> channels) {
                    // Each channel becomes RSN, name and network name, joined with commas in list
                    // order.
                    answers.add(channels.stream().map(c -> c.getServiceRSN() + c.getName() + "@" + c.getNetworkName())
                            .collect(Collectors.joining(",")));
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals("1News@Stand-in network,2Sport@Stand-in network,3Movies@Stand-in network,"
                    + "4Music@Stand-in network,5Kids@Stand-in network", answer(0));
            new SetChannelCommand("3") {
                @Override
                public void onFailure(StatusCode reason) {
                }
            }.sendToTV();
            await(() -> tv.currentRsn == 3);
            new GetProgramCommand() {
                @Override
                public void onResponseReady(VSChannelFromTV program) {
                    answers.add(program.getName() + program.getServiceRSN());
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals("Movies3", answer(1));
            // a name with an apostrophe, and beyond Latin-1 where it goes over HTTP
            String name = tv.model == MB90 ? "Mike's Films" : "Mike's Фильмы";
            new ChangeChannelInfoCommand(3, "Movies", 3, name) {
                @Override
                public void onResponseReady(String response) {
                    answers.add(response);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(ChangeChannelInfoCommand.TV_RETURN_CHANNEL_EDIT_NAME_CHANGED, answer(2));
            // Index 2 is the third channel, RSN 3, the one whose name was changed.
            assertEquals(name, tv.channels.get(2).name);
        });
        TvStandIn old = connectOldMb90();
        // Adds an extra channel with the two-digit number 12.
        old.channels.add(new TvStandIn.Channel(12, "Twelve"));
        new SetChannelCommand("12") {
            @Override
            public void onFailure(StatusCode reason) {
            }
        }.sendToTV();
        await(() -> old.currentRsn == 12);
        // Two key presses go out and no SETCHANNEL command.
        assertEquals(Arrays.asList("key 1001", "key 1002"), keys(old));
    }

    @Test
    public void recordsListAddDelete() throws Exception {
        // an empty answer is an empty list
        assertTrue(VSSuperTVCommunicator.messageParser.getRecordList("").isEmpty());
        assertTrue(VSSuperTVCommunicator.messageParser.getReminderList("").isEmpty());
        on(tv -> {
            VSRecordFromTV record = new VSRecordFromTV();
            // The end is 3,600,000 ms, one hour, after the start, and both must come back
            // unchanged.
            record.setStartDateTime(new Date(1899999960000L));
            record.setEndDateTime(new Date(1900003560000L));
            new AddRecordCommand(new VSChannelFromTV(2, "Sport", 102, 1, 1, 1002, 1), "Match's end", record) {
                @Override
                public void onResponseReady(String errorID) {
                    answers.add(errorID);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(AddRecordCommand.TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES, answer(0));
            new GetRecordListCommand() {
                @Override
                public void onResponseReady(ArrayList<VSRecordFromTV> records) {
                    answers.add(records);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            VSRecordFromTV got = ((ArrayList<VSRecordFromTV>) answer(1)).get(0);
            // The apostrophe in the name comes back as a space.
            assertEquals("Match s end", got.getName());
            assertEquals(record.getStartDateTime(), got.getStartDateTime());
            assertEquals(record.getEndDateTime(), got.getEndDateTime());
            new DeleteRecordCommand(got.getId()) {
                @Override
                public void onResponseReady(boolean isDeleted) {
                    answers.add(isDeleted);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(true, answer(2));
            assertTrue(tv.records.isEmpty());
        });
    }

    @Test
    public void remindersListAddDelete() throws Exception {
        on(tv -> {
            VSReminderFromTV reminder = new VSReminderFromTV();
            reminder.setStartDateTime(new Date(1899999960000L));
            // The end is 1,800,000 ms, half an hour, after the start.
            reminder.setEndDateTime(new Date(1900001760000L));
            new AddReminderCommand(new VSChannelFromTV(4, "Music", 104, 1, 1, 1004, 1), "Top 10", reminder) {
                @Override
                public void onResponseReady(String errorID) {
                    answers.add(errorID);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(AddReminderCommand.TV_RETURN_ADD_OR_DELETE_REMINDER_SUCCES, answer(0));
            new GetReminderListCommand() {
                @Override
                public void onResponseReady(ArrayList<VSReminderFromTV> reminders) {
                    answers.add(reminders);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            VSReminderFromTV got = ((ArrayList<VSReminderFromTV>) answer(1)).get(0);
            assertEquals("Top 10", got.getName());
            assertEquals(reminder.getStartDateTime(), got.getStartDateTime());
            new DeleteReminderCommand(got.getId()) {
                @Override
                public void onResponseReady(boolean deleted) {
                    answers.add(deleted);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(true, answer(2));
            assertTrue(tv.reminders.isEmpty());
        });
    }

    @Test
    public void tvStateAndSpecialPortalApps() throws Exception {
        on(tv -> {
            // MB90 answers from the state its status messages gave; the others ask the TV
            tv.tvState("EPG");
            // Waits until the library has seen EPG before asking, since MB90 answers from its
            // status messages.
            await(() -> lib.getTV().getTvState() == TV.TVState.EPG);
            new GetStateCommand() {
                @Override
                public void onResponseReady(TV.TVState state) {
                    answers.add(state);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(TV.TVState.EPG, answer(0));
            // Cleared so the next answer sits again at position 0.
            answers.clear();
            new GetSpecialPortalAppsCommand() {
                @Override
                public void onResponseReady(String portalApps) {
                    answers.add("apps");
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals("apps", answer(0));
            // The portal app answer marks one app name as enabled and another as not.
            assertTrue(lib.getTV().isAppEnabled("Netflix"));
            assertFalse(lib.getTV().isAppEnabled("Skype"));
        });
    }

    @Test
    public void browserUrl() throws Exception {
        on(tv -> {
            String url = "http://127.0.0.1/start.html?a=1&b=it's";
            new SetBrowserURLCommand(url) {
                @Override
                public void onResponseReady(String result) {
                    answers.add(result);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            assertEquals(SetBrowserURLCommand.TV_RETURN_SETURL_OK, answer(0));
            assertEquals(url, tv.browserUrl);
            // The TV reports the browser as open, which arrives as an event.
            await(() -> events.contains("browser true"));
        });
    }

    @Test
    public void followTvStartAndDeviceStatus() throws Exception {
        on(tv -> {
            new StartFollowTVCommand() {
                @Override
                protected void onResponseReady(StartFollowTVResponse response) {
                    answers.add(response.streamUrl + " " + response.errorStatus);
                }

                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            // The stream URL's port depends on the protocol, and no error status is set.
            assertEquals("rtsp://127.0.0.2:" + (tv.model == MB90 ? 5555 : 8554) + "/1 null", answer(0));
            assertTrue(tv.followTv);
        });
        // Device status is tested on MB90 alone.
        TvStandIn tv = connect(MB90);
        new SetFollowTVDeviceStatusCommand(true) {
            @Override
            public void onResponseReady(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(StatusCode reason) {
                answers.add(reason);
            }
        }.sendToTV();
        assertEquals("followtv_device_status:1", answer(0));
        assertTrue(tv.followTvDevice);
        tv.followTvDevice = false;
        tv.askFollowTvDevice();
        await(() -> tv.followTvDevice);
    }

    @Test
    public void ecoMode() throws Exception {
        on(tv -> {
            new EnableEcoModeCommand(EnableEcoModeCommand.EcoModeParameterEnum.MEDIUM) {
                @Override
                public void onFailure(StatusCode reason) {
                    answers.add(reason);
                }
            }.sendToTV();
            await(() -> "2".equals(tv.ecoMode));
        });
    }

    @Test
    public void demoChannelList() throws Exception {
        // Serves the five default channels on the fixed port 8091. The finally block stops the
        // server so later tests can bind the port.
        HttpServer demo = TvStandIn.demo("127.0.0.1", 8091, TvStandIn.defaultChannels());
        try {
            ArrayList<VSChannelFromTV> list = lib.getDemoList();
            assertEquals(Arrays.asList("News", "Sport", "Movies", "Music", "Kids"),
                    list.stream().map(VSChannelFromTV::getName).collect(Collectors.toList()));
            // The demo list names its network Demo.
            assertEquals("Demo", list.get(0).getNetworkName());
        } finally {
            demo.stop(0);
        }
    }
}
