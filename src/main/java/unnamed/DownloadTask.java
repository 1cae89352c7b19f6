package unnamed;

/**
 * Follows the download of a voice message: woken for each chunk that arrives, it counts the chunk and moves
 * the progress bar, until all expected chunks are in or the download is reset.
 */
final class DownloadTask extends Thread {
    private final FileManagerScreen screen;

    DownloadTask(FileManagerScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        int chunks = (int) ((FileManagerScreen.getExpectedSize(screen) * 4 / 3 + 4095) / 4096);
        if (chunks == 0) {
            chunks = 1;
        }
        FileManagerScreen.setChunkCount(screen, 0);
        try {
            while (FileManagerScreen.getDownloadThread(screen) == this && FileManagerScreen.getChunkCount(screen) < chunks) {
                synchronized (this) {
                    wait(30000);
                }
                int done = FileManagerScreen.incrementChunkCount(screen) + 1;
                InfoScreen progress = AppController.controller;
                if (progress != null) {
                    progress.notifyValue(done * progress.getTitleItemValue() / chunks);
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
