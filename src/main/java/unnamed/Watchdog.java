package unnamed;

/**
 * Ends T9 input on owner once 4 s pass after the last key.
 */
final class Watchdog implements Runnable
{
    private Thread thread;
    private boolean running;
    private final T9InputItem owner;

    /**
     * Остановка потока.
     */
    public final void stop() {
        // Takes effect at the next loop check, within about 300 ms.
        this.running = false;
    }

    /**
     * Запуск потока.
     */
    public final void start() {
        // Each start makes a new thread. An older thread exits at its next check, since
        // this.thread no longer refers to it.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Конструктор.
     *
     * @param owner элемент ввода InAppEditorItem
     */
    Watchdog(T9InputItem owner) {
        this(owner, (byte)0);
    }

    /**
     * Закрытый конструктор.
     *
     * @param owner элемент ввода InAppEditorItem
     * @param b неиспользуемый параметр
     */
    private Watchdog(T9InputItem owner, byte b) {
        this.owner = owner;
    }

    /**
     * Функциональность потока.
     */
    public final void run() {
        // running is set here, so a stop called before this line is overwritten.
        this.running = true;
        final Thread thread = Thread.currentThread();
        while (true) {
            while (true) {
                // A lastKeyTime of 0 means no key yet, and legacy key behaviour disables the
                // timeout.
                try {
                    // Проверка активности потока
                    if (this.thread != thread || !this.running) {
                        return;
                    }
                    
                    // Получаем текущее время
                    final long currentTimeMillis = System.currentTimeMillis();
                    
                    // Проверяем, нужно ли завершить ввод по таймауту
                    if (!T9InputItem.isLegacyKeyBehavior(this.owner) &&
                        this.owner.lastKeyTime != 0L &&
                        currentTimeMillis - this.owner.lastKeyTime > 4000L) 
                    {
                        // Останавливаем поток
                        this.running = false;
                        // Останавливаем ввод текста
                        this.owner.stopInput();
                    }
                    else {
                        // Polling every 300 ms means the timeout fires between 4000 and about 4300
                        // ms after the last key.
                        try {
                            // Приостанавливаем поток на 300 мс
                            Thread.sleep(300L);
                        }
                        catch (final InterruptedException ex) {}
                    }
                }
                catch (final OutOfMemoryError outOfMemoryError) {
                    // Out of memory is logged and the thread ends. Other throwables end it
                    // silently.
                    AppController.logError("InAppEditorItem");
                    return;
                }
                catch (final Throwable t) {
                    return;
                }
            }
        }
    }
}
