package imageloader;

import java.util.concurrent.Executor;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class ExecutorFactory {
    /**
     * @param processingType the index of the queue order: 0 first in first out, 1 last in first out
     */
    public static Executor createExecutor(int threadPoolSize, int threadPriority, int processingType) {
        return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority,
                QueueProcessingType.values()[processingType]);
    }
}
