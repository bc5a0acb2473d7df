package unnamed;

import android.util.Log;

import com.renviro.app.download.DownloadEntity;

import java.io.File;
import java.util.Set;

/**
 * @param entityRef 下载信息
 * @param entity 请求对象
 * @param resumeOffset 续传offset，大于0时不重命名
 * @param fileRef 下载目标文件对象
 * @param targetFile 目标文件所在目录
 * @param callback 回调
 */
public final class DownloadNameRefiner implements SuspendFunction1 {
    public final ValueRef entityRef;
    public final DownloadEntity entity;
    public final long resumeOffset;
    public final ValueRef fileRef;
    public final File targetFile;
    public final BrowserCoordinator callback;
    public final long callbackId;

    public DownloadNameRefiner(ValueRef entityRef, DownloadEntity entity,
                               long resumeOffset, ValueRef fileRef,
                               File targetFile, BrowserCoordinator callback,
                               long callbackId) {
        this.entityRef = entityRef;
        this.entity = entity;
        this.resumeOffset = resumeOffset;
        this.fileRef = fileRef;
        this.targetFile = targetFile;
        this.callback = callback;
        this.callbackId = callbackId;
    }

    @Override
    public final Object invoke(Object obj) {
        DownloadInfo meta = (DownloadInfo) obj;

        ValueRef entity = entityRef;
        DownloadEntity source = (DownloadEntity) entity.value;

        // 更新下载信息：响应中有值时优先使用响应中的值
        String mimeType = meta.mimeType;
        String normalizedMime = null;
        if (mimeType != null) {
            CharSequence trimmed = StringHelpers.trim(StringHelpers.substringBefore(mimeType, ';'));
            normalizedMime = trimmed.toString();
        }
        if (normalizedMime == null) {
            normalizedMime = source.mimeType;
        }

        String contentDisposition = meta.contentDisposition;
        if (contentDisposition == null) {
            contentDisposition = source.contentDisposition;
        }

        boolean acceptRanges = meta.acceptRanges || source.acceptRanges;

        long contentLength = meta.contentLength;
        if (contentLength <= 0) {
            contentLength = source.contentLength;
        }

        entity.value = DownloadEntity.copy(
                source,
                null,
                normalizedMime,
                null,
                null,
                0,
                contentLength,
                null,
                null,
                contentDisposition,
                acceptRanges,
                null,
                0x9F77
        );

        Set reservedNames = FileNameUtils.reservedExtensions;

        String entityName = this.entity.fileName;
        String resolvedName = entityName;

        // 原扩展名为空或属于保留集合时，改用根据响应推断的扩展名
        String contentHeader = meta.contentHeader;
        String encodingHeader = meta.encodingHeader;
        String contentType = meta.mimeType;

        String encodedEntityName = FileNameUtils.extensionOf(entityName); // 请求对象
        if (encodedEntityName.length() <= 0 || reservedNames.contains(encodedEntityName)) {
            String guessedName = FileNameUtils.guessFileName(contentHeader, encodingHeader, contentType);
            String encodedName = FileNameUtils.extensionOf(guessedName); // 内容响应标头
            if (encodedName.length() != 0 && !reservedNames.contains(encodedName)
                    && (reservedNames.contains(encodedEntityName) || encodedEntityName.length() == 0)) {
                String basePart = StringHelpers.substringBeforeLast(entityName, '.');
                if (StringHelpers.isBlank(basePart)) {
                    String guessedBase = StringHelpers.substringBeforeLast(guessedName, '.');
                    basePart = StringHelpers.isBlank(guessedBase) ? "download" : guessedBase;
                }

                StringBuilder builder = new StringBuilder(basePart);
                builder.append(".");
                builder.append(encodedName);
                resolvedName = FileNameUtils.sanitize(builder.toString());
            }
        }

        // 重新设置文件名并启动回调
        long offset = resumeOffset;
        ValueRef targetFileRef = fileRef;
        if (offset <= 0L && !resolvedName.equals(entityName)) {
            File parent = targetFile;
            String uniqueName = FileNameUtils.uniqueName(parent, resolvedName);

            targetFileRef.value = FileNameUtils.resolve(parent, uniqueName);
            AppScope appScope = AppComponent.get().scope;
            CoroutineLauncher.launch(appScope, AppDispatchers.io, null, new DownloadCoroutine(
                            callback, callbackId, targetFileRef, entity, null, 1), 2);

            Log.i("BrowserDownloadCoord", "refine fileName " + entityName + " -> " + ((File) targetFileRef.value).getName());
        }

        return (File) targetFileRef.value;
    }
}
