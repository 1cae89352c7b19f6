package unnamed;

/**
 * While playback is on, ticks once a second and reports a progress value to the controller.
 */
public final class PlaybackProgressThread
    extends Thread
{
    private final FileManagerScreen fileCaptureScreen;
    private boolean init                   = false;
    private boolean streaming              = false;
    private int     streamIntervalForBatt  = 0;
    private int     streamIntervalForConn  = 0;
    private int     currentChunkNumber     = 0;

    public final void run()
    {
        try
        {
            while (FileManagerScreen.getPlaying(fileCaptureScreen))
            {
                if (!init)
                {
                    int fileSize = FileManagerScreen.getFileSize(fileCaptureScreen);
                    FileManagerScreen.getControllerF(fileCaptureScreen);

                    // A file larger than the controller's title value takes the streaming path.
                    // Each path keeps a ten-times scaled ratio so integer division keeps one
                    // decimal.
                    if (fileSize > AppController.controller.getTitleItemValue())
                    {
                        streaming = true;
                    }

                    if (!streaming)
                    {
                        FileManagerScreen.getControllerF(fileCaptureScreen);
                        // For example, value 50 and size 20 give 500 / 20 = 25. Tick 4 then
                        // reports 4 * 25 / 10 = 10.
                        streamIntervalForBatt = AppController.controller.getTitleItemValue() * 10 / FileManagerScreen.getFileSize(fileCaptureScreen);
                    }
                    else
                    {
                        int scaledSize = FileManagerScreen.getFileSize(fileCaptureScreen) * 10;
                        FileManagerScreen.getControllerF(fileCaptureScreen);
                        // For example, size 200 and value 50 give 2000 / 50 = 40. Tick 20 then
                        // reports 20 * 10 / 40 = 5.
                        streamIntervalForConn = scaledSize / AppController.controller.getTitleItemValue();
                    }

                    init = true;
                }

                try
                {
                    // An interrupt only shortens this wait. The loop still runs until the playing
                    // flag clears.
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                }

                currentChunkNumber++;

                FileManagerScreen.getControllerF(fileCaptureScreen);

                if (AppController.controller != null)
                {
                    // On the tick equal to the file size, onKeyClear is sent instead of a progress
                    // value.
                    if (currentChunkNumber != FileManagerScreen.getFileSize(fileCaptureScreen))
                    {
                        if (streaming)
                        {
                            int n = currentChunkNumber * 10 / streamIntervalForConn;

                            FileManagerScreen.getControllerF(fileCaptureScreen);
                            AppController.controller.notifyValue(n);
                        }
                        else
                        {
                            int n = currentChunkNumber * streamIntervalForBatt / 10;

                            FileManagerScreen.getControllerF(fileCaptureScreen);
                            AppController.controller.notifyValue(n);
                        }
                    }
                    else
                    {
                        FileManagerScreen.getControllerF(fileCaptureScreen);
                        AppController.controller.onKeyClear();
                    }
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            AppController.logError("FilePlaybackTask");
        }
        catch (Throwable e)
        {
        }
    }

    public PlaybackProgressThread(FileManagerScreen panel)
    {
        fileCaptureScreen     = panel;
        init                  = false;
        streaming             = false;
        streamIntervalForBatt = 0;
        streamIntervalForConn = 0;
        currentChunkNumber    = 0;
    }
}
