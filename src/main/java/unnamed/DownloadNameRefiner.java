/*
 * Applies a download response to a pending download. It first merges the response metadata into
 * the entity held by entityRef, then may give the file a better extension, based on the request
 * entity's fileName and the reserved extension set. A new name takes effect only when resumeOffset
 * is not positive and the name really changed. In that case fileRef points at a
 * FileNameUtils.uniqueFile result under targetFile, and an IO coroutine updates the running row
 * without being awaited. Whatever fileRef then holds is returned.
 */
package unnamed;

import android.util.Log;

import com.renviro.app.download.DownloadEntity;

import java.io.File;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * @param entityRef 下载信息
 * @param entity 请求对象
 * @param resumeOffset 续传offset，大于0时不重命名
 * @param fileRef 下载目标文件对象
 * @param targetFile 目标文件所在目录
 * @param callback 回调: the downloads table, whose running row takes the refined name
 */
public final class DownloadNameRefiner implements Function1 {
    public final Ref.ObjectRef entityRef;
    public final DownloadEntity entity;
    public final long resumeOffset;
    public final Ref.ObjectRef fileRef;
    public final File targetFile;
    public final DownloadDao callback;
    /**
     * Row id passed with callback to completeRunningDownload; it is read only when a rename
     * happens.
     */
    public final long callbackId;

    public DownloadNameRefiner(Ref.ObjectRef entityRef, DownloadEntity entity,
                               long resumeOffset, Ref.ObjectRef fileRef,
                               File targetFile, DownloadDao callback,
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

        // The local entity is the shared Ref and shadows the field this.entity, which stays the
        // request object used for naming below.
        Ref.ObjectRef entity = entityRef;
        DownloadEntity source = (DownloadEntity) entity.element;

        // 更新下载信息：响应中有值时优先使用响应中的值
        String mimeType = meta.mimeType;
        String normalizedMime = null;
        if (mimeType != null) {
            // Cuts the parameters after the first ';' and trims, so "text/html; charset=utf-8"
            // becomes "text/html"; a header with nothing before ';' gives an empty string, not the
            // stored type.
            CharSequence trimmed = StringsKt.trim((CharSequence) StringsKt.substringBefore(mimeType, ';', mimeType));
            normalizedMime = trimmed.toString();
        }
        if (normalizedMime == null) {
            normalizedMime = source.mimeType;
        }

        String etag = meta.etag;
        if (etag == null) {
            etag = source.etag;
        }

        // Range support stays on once either side reports it.
        boolean acceptRanges = meta.acceptRanges || source.acceptRanges;

        long contentLength = meta.contentLength;
        // A length of zero or below keeps the stored total.
        if (contentLength <= 0) {
            contentLength = source.totalBytes;
        }

        // Only the MIME type, the total size, the ETag and range support change.
        entity.element = source.copy(source.id, source.url, source.fileName, normalizedMime, source.localPath,
                source.status, source.bytesDownloaded, contentLength, source.errorMessage, source.referer,
                source.userAgent, source.createdAt, source.finishedAt, etag, acceptRanges, source.contentUri);

        Set reservedNames = FileNameUtils.reservedExtensions;

        String entityName = this.entity.fileName;
        String resolvedName = entityName;

        // 原扩展名为空或属于保留集合时，改用根据响应推断的扩展名
        String contentHeader = meta.url;
        String encodingHeader = meta.contentDisposition;
        String contentType = meta.mimeType;

        String encodedEntityName = FileNameUtils.extensionOf(entityName); // 请求对象
        // A new name is considered only when the request's extension is empty or reserved, and it
        // is used only if the guessed extension is neither.
        if (encodedEntityName.length() <= 0 || reservedNames.contains(encodedEntityName)) {
            String guessedName = FileNameUtils.guessFileName(contentHeader, encodingHeader, contentType);
            String encodedName = FileNameUtils.extensionOf(guessedName); // 内容响应标头
            if (encodedName.length() != 0 && !reservedNames.contains(encodedName)
                    && (reservedNames.contains(encodedEntityName) || encodedEntityName.length() == 0)) {
                // Keeps the request name up to its last '.': "report" with guessed extension pdf
                // becomes "report.pdf". A blank base falls back to the guessed name's base, then
                // to "download".
                String basePart = StringsKt.substringBeforeLast(entityName, '.', entityName);
                if (StringsKt.isBlank(basePart)) {
                    String guessedBase = StringsKt.substringBeforeLast(guessedName, '.', guessedName);
                    basePart = StringsKt.isBlank(guessedBase) ? "download" : guessedBase;
                }

                StringBuilder builder = new StringBuilder(basePart);
                builder.append(".");
                builder.append(encodedName);
                resolvedName = FileNameUtils.sanitizeFileName(builder.toString());
            }
        }

        // 重新设置文件名并启动回调
        long offset = resumeOffset;
        Ref.ObjectRef targetFileRef = fileRef;
        // Only fresh downloads (offset 0 or below) are renamed, since a resumed download must keep
        // writing to the file that holds its earlier bytes.
        if (offset <= 0L && !resolvedName.equals(entityName)) {
            File parent = targetFile;
            targetFileRef.element = FileNameUtils.uniqueFile(parent, resolvedName);
            // The running row takes the new name at once; completeRunningDownload skips a row that
            // is no longer running.
            BuildersKt.launch(AppComponent.get().scope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                    (scope, continuation) -> DownloadFilesKt.completeRunningDownload(callback, callbackId, targetFileRef, entity, continuation));

            Log.i("BrowserDownloadCoord", "refine fileName " + entityName + " -> " + ((File) targetFileRef.element).getName());
        }

        // Without a rename, this is whatever the caller already stored in fileRef.
        return (File) targetFileRef.element;
    }
}
