package unnamed;

final class SnapshotThread
    extends Thread
{
    private final FileManagerScreen fileCaptureScreen;

    /**
     * Sets the aborted flag before work starts. Scales the preview to the display width minus 22,
     * e.g. 240 gives 218, then rebuilds the screen.
     */
    public final void run()
    {
        FileManagerScreen.setAborted(fileCaptureScreen, true);
        try
        {
            int newWidth = FileManagerScreen.getDisplayWidth() - 5 - 1 - 16;

            FileManagerScreen.getPreviewImage(fileCaptureScreen).getWidth();
            FileManagerScreen.getPreviewImage(fileCaptureScreen).getHeight();

            // Collection is requested before scaling, which allocates a new image.
            System.gc();

            FileManagerScreen.setPreviewImage(fileCaptureScreen, RosterList.scaleImage(FileManagerScreen.getPreviewImage(fileCaptureScreen), newWidth));

            ((BaseScreen)fileCaptureScreen).restart();

            FileManagerScreen.getControllerF(fileCaptureScreen).refresh();
        }
        catch (OutOfMemoryError e)
        {
            AppController.logError("FileManagerScreen.snapShotCaptured()");
        }
        catch (Throwable e)
        {
        }
    }

    SnapshotThread(FileManagerScreen panel)
    {
        fileCaptureScreen = panel;
    }
}
