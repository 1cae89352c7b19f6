package unnamed;

final class CameraCaptureThread
    extends Thread
{
    /**
     * Runs off the UI thread. Only an OutOfMemoryError is caught, and it is logged.
     */
    public final void run()
    {
        try
        {
            AppController.getInstance().sendMessage(3, null, AppState.getString((short)552), AppController.getCurrentSender());
        }
        catch (OutOfMemoryError e) {AppController.logError("FileManagerScreen.FileCameraScreen().1");}
    }

    CameraCaptureThread(FileManagerScreen panel)
    {
    }
}
