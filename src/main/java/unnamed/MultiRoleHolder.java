/*
 * Acts as one adapter object behind many interfaces, where the constructor used, and for the int
 * constructor the kind value, decides what payload holds: a Mac, an Image.Plane, a ContentInfo
 * builder, a view, an activity, a state flow, a map and more. Most methods cast payload to the one
 * type they need, so a holder only works through the methods that match how it was built; a
 * non-null payload of another type makes the cast throw ClassCastException. kind also steers the
 * branches of onApplyWindowInsets and toString. The largest method, resolveText, tokenizes source
 * code by language family and returns it with colored spans.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.content.ClipData;
import android.content.Context;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.renviro.app.ui.BookmarksActivity;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;

public class MultiRoleHolder implements MenuCallback, ContentSetter, ByteSource, Flusher, QueryFilter, TextResolver, ContentBuilder, Provider3, CommandHandler {
    /**
     * Created lazily by getInstance under the class lock, then shared.
     */
    public static MultiRoleHolder instance;
    public static final OptionSet defaultOptions = new OptionSet(0, false, false, 0, 0);
    public static final SimpleInfoFactory oneShotFactory = new SimpleInfoFactory(1);
    /**
     * Shared pool handed to each kind-3 Reader2 as one of its options.
     */
    public static final ObjectPool bufferPool = new ObjectPool(25);
    public static final LogState logState = new LogState();
    /**
     * Fixed at construction; picks the constructor branch and later the branch taken in
     * onApplyWindowInsets and toString. Values used here are 2, 3, 5, 8, 10, 11, 18, 19, 20, 21,
     * 24, 27 and 28.
     */
    public final int kind;
    /**
     * Role object whose runtime type must match the methods called on this holder; the (int,
     * boolean) constructor leaves it null.
     */
    public Object payload;

    /**
     * The caller pairs payload with kind; nothing here checks that the two agree.
     */
    public MultiRoleHolder(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 19: the writer's owner is pointed back at this holder, and writeMessage later hands
     * that owner to the serializer, so the serializer writes into the same holder and writer.
     */
    public MultiRoleHolder(MessageWriter messageWriter) {
        this.kind = 19;
        Charset charset = CharsetHolder.charset;
        this.payload = messageWriter;
        messageWriter.owner = this;
    }

    /**
     * Leaves payload null and ignores flag; getInstance uses this form with kind 0.
     */
    public MultiRoleHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 28: attaches an emoji text watcher to editText, keeps both in a PathCompiler as
     * payload, and installs a process-wide editable factory.
     */
    public MultiRoleHolder(EditText editText) {
        this.kind = 28;
        PathCompiler pathCompiler = new PathCompiler();
        pathCompiler.editText = editText;
        EmojiTextWatcher emojiTextWatcher = new EmojiTextWatcher(editText);
        pathCompiler.watcher = emojiTextWatcher;
        editText.addTextChangedListener(emojiTextWatcher);
        // Double-checked creation: the outer test skips the lock once the factory exists, and the
        // inner test under the lock stops two racing threads from each creating one.
        if (EmojiEditableFactory.instance == null) {
            Object lock = EmojiEditableFactory.lock;
            synchronized (lock) {
                if (EmojiEditableFactory.instance == null) {
                    EmojiEditableFactory emojiEditableFactory = new EmojiEditableFactory();
                    try {
                        // Loaded without running its static initializer; if loading fails,
                        // changeWatcherClass is left as it was and the factory is still published.
                        Class<?> clazz = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EmojiEditableFactory.class.getClassLoader());
                        EmojiEditableFactory.changeWatcherClass = clazz;
                    } catch (Throwable throwable) {
                        // The change watcher class is optional.
                    }
                    EmojiEditableFactory.instance = emojiEditableFactory;
                }
            }
        }
        // Runs on every construction, so each EditText gets the one shared factory, even when
        // another thread created it.
        editText.setEditableFactory(EmojiEditableFactory.instance);
        this.payload = pathCompiler;
    }

    public MultiRoleHolder(ClipData clipData, int source) {
        this.kind = 21;
        // Kind 21: build, setUri, setExtras and setFlags all cast this payload to
        // ContentInfo.Builder.
        this.payload = ContentBuilders.newBuilder(clipData, source);
    }

    /**
     * Builds the payload for kinds that take no argument; any kind without its own case, 0
     * included, gets the message-info composite.
     */
    public MultiRoleHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            default: {
                MessageInfoFactory descriptorFactory = oneShotFactory;
                Defaults defaults = Defaults.defaults;
                try {
                    // Looked up by reflection so the descriptor-based factory is used when
                    // present; on any exception descriptorFactory keeps oneShotFactory.
                    Class<?> clazz = Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory");
                    Method method = clazz.getDeclaredMethod("getInstance", new Class[0]);
                    descriptorFactory = (MessageInfoFactory) method.invoke(null, new Object[0]);
                } catch (Exception exception) {
                    // Falls back to the empty factory when the descriptor factory is unavailable.
                }
                // The generated-code factory comes first, then the descriptor or fallback factory,
                // and CompositeInfo holds them in that order.
                MessageInfoFactory[] messageInfoFactoryArray = {SimpleInfoFactory.generatedInstance, descriptorFactory};
                CompositeInfo compositeInfo = new CompositeInfo();
                compositeInfo.infos = messageInfoFactoryArray;
                Charset charset = CharsetHolder.charset;
                this.payload = compositeInfo;
                break;
            }
            case 24: {
                // Kind 24 starts from a wrapper around StateHolder.initial; updateState treats
                // that initial value as one it may always replace.
                this.payload = IntArrays.wrap(StateHolder.initial);
                break;
            }
            case 3: {
                ReaderSettings settings = ReaderSettings.defaults;
                Option[] optionArray = {AppUpdateManager.octonaryInstance, bufferPool};
                Reader2 reader2 = new Reader2(optionArray, 20);
                Charset charset = Charsets.charset;
                this.payload = reader2;
                break;
            }
            case 5: {
                // Kind 5: the listener holder is given a reference back to this holder.
                this.payload = new ListenerHolder(this);
                break;
            }
            case 10: {
                this.payload = new CopyOnWriteArrayList<>();
                break;
            }
            case 18: {
                // Kind 18: putEntry casts payload to LinkedHashMap, so entries stay in insertion
                // order.
                this.payload = new LinkedHashMap<>();
                break;
            }
            case 27: {
                QuirkHolder quirkHolder = QuirkSource.instance;
                // Kind 27: payload is the SmallDisplaySizeQuirk entry found in the current quirk
                // list.
                this.payload = (SmallDisplaySizeQuirk) QuirkSource.getQuirks().find(SmallDisplaySizeQuirk.class);
                break;
            }
            case 20: {
                TimeSource timeSource = TimeSource.system;
                // Kind 20: a dispatcher that reads time from the system time source.
                Dispatcher dispatcher = new Dispatcher(timeSource);
                this.payload = dispatcher;
                break;
            }
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one instance; that instance has
     * kind 0 and a null payload.
     */
    public static synchronized MultiRoleHolder getInstance() {
        MultiRoleHolder multiRoleHolder = instance;
        if (multiRoleHolder == null) {
            instance = multiRoleHolder = new MultiRoleHolder(0, false);
        }
        return multiRoleHolder;
    }

    public static void logError(String message, LogRecord record) {
        StringBuilder builder = new StringBuilder();
        // Converts nanoseconds to the milliseconds Date expects: 1,500,000,000 ns gives 1500 ms,
        // which is 1.5 s after the epoch.
        Date date = new Date(record.timestampNanos / 1000000L);
        // A new formatter on each call, using the default locale and time zone; the text carries
        // milliseconds and a numeric zone offset.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
        builder.append(formattedDate);
        builder.append(": logging error [");
        SourceInfo sourceInfo = record.site;
        // Without site information the message is never printed: checkState is called and the
        // prefix built so far is dropped.
        if (sourceInfo == null) {
            Logger3.checkState("cannot request log site information prior to postProcess()");
            return;
        }
        SiteFormatter.format(1, sourceInfo, builder);
        builder.append("]: ").append(message);
        // Written to standard error and flushed at once, so the line is not held in a buffer.
        System.err.println(builder);
        System.err.flush();
    }

    /**
     * Feeds bytes[0..length) into the Mac. The Mac must be initialized and length must not exceed
     * bytes.length, or Mac.update throws; finish and reset act on the same Mac.
     */
    @Override
    public void update2(int length, byte[] bytes) {
        Mac mac = (Mac) this.payload;
        mac.update(bytes, 0, length);
    }

    /**
     * Picks the target by kind: 8 is an AppBarLayout, 11 an InsetState, and any other kind a
     * CoordinatorLayout. Every branch returns the insets unchanged, so nothing is consumed here.
     */
    @Override
    public InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets) {
        switch (this.kind) {
            default: {
                WindowInsetsImpl windowInsetsImpl = insets.impl;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.payload;
                // Work happens only when the insets change; with Objects.equals, a first call
                // while the last insets are still null counts as a change.
                if (!Objects.equals(coordinatorLayout.mLastInsets, insets)) {
                    coordinatorLayout.mLastInsets = insets;
                    boolean drawStatusBar = insets.statusBarInset() > 0;
                    coordinatorLayout.mDrawStatusBarBackground = drawStatusBar;
                    // The view is drawn only if it has a status-bar background to paint or a
                    // background of its own; with neither, onDraw is skipped.
                    coordinatorLayout.setWillNotDraw(!drawStatusBar && coordinatorLayout.getBackground() == null);
                    if (!windowInsetsImpl.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            View child = coordinatorLayout.getChildAt(index);
                            WeakHashMap viewMap = ViewHelpers.viewMap;
                            if (child.getFitsSystemWindows() && ((CoordinatorParams) child.getLayoutParams()).behavior != null
                                    && windowInsetsImpl.isConsumed()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            }
            case 8: {
                AppBarLayout appBarLayout = (AppBarLayout) this.payload;
                InsetsSnapshot newInsets;
                // When the bar doesn't fit system windows, null is stored, so switching back to
                // fitting later counts as a change.
                if (appBarLayout.getFitsSystemWindows()) {
                    newInsets = insets;
                } else {
                    newInsets = null;
                }
                if (!Objects.equals(appBarLayout.lastInsets, newInsets)) {
                    appBarLayout.lastInsets = newInsets;
                    // Drawing is needed only with a status-bar foreground and a positive top
                    // inset: foreground set with top inset 24 gives setWillNotDraw(false), and top
                    // inset 0 gives true.
                    appBarLayout.setWillNotDraw(!(appBarLayout.statusBarForeground != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return insets;
            }
            case 11: {
                InsetState insetState = (InsetState) this.payload;
                // Copies only the left, top and right insets, and the bottom inset is not taken;
                // apply() then works from these values.
                insetState.left = insets.leftInset();
                insetState.top = insets.topInset();
                insetState.right = insets.rightInset();
                insetState.apply();
                return insets;
            }
        }
    }

    /**
     * Returns code itself when there is nothing to color, otherwise a SpannableString with one
     * color span per token. The hint is normalized to a language name, the name picks a family,
     * and the family picks one of the scanners below.
     */
    @Override
    public CharSequence resolveText(String languageHint, String code) {
        ColorScheme colorScheme = (ColorScheme) this.payload;
        HashMap aliases = SyntaxUtils.aliasToLanguage;
        String language;
        // A null or blank hint leaves language empty, which skips tokenizing and returns code as
        // given.
        if (languageHint != null && !StringsKt.isBlank(languageHint)) {
            // Trims, strips spaces and '{', trims again, cuts at '.' with firstSegment, and
            // lower-cases with Locale.ROOT so the device locale can't change the result; "
            // {Python" becomes "python".
            language = StringUtils.firstSegment(StringsKt.trim(StringUtils.removeChar(StringUtils.removeChar(StringsKt.trim(languageHint).toString(), ' '), '{')).toString(), '.').toLowerCase(Locale.ROOT);
            String alias = (String) SyntaxUtils.aliasToLanguage.get(language);
            // The normalized name is replaced only when an alias is mapped for it.
            if (alias != null) {
                language = alias;
            }
        } else {
            language = "";
        }
        HashMap keywordsByLanguage = SyntaxUtils.keywordsByLanguage;
        int codeLength = code.length();
        List list = EmptyList.value;
        // Empty code or an empty language leaves list as the empty list.
        if (codeLength != 0 && language.length() != 0) {
            LanguageFamily family = (LanguageFamily) SyntaxUtils.languageFamilies.get(language);
            // A language with no family entry is scanned as CLIKE.
            int ordinal = (family == null ? LanguageFamily.CLIKE : family).ordinal();
            TokenType numberType = TokenType.NUMBER;
            TokenType keywordType = TokenType.KEYWORD;
            TokenType stringType = TokenType.STRING;
            TokenType commentType = TokenType.COMMENT;
            // Stays empty unless the chosen case loads a set, so case 7 always tokenizes with no
            // keywords.
            Set keywords = EmptySet.value;
            ArrayList<Token> tokens;
            switch (ordinal) {
                case 0:
                    break;
                case 1: {
                    // C-like languages: line and block comments, quoted strings, numbers and keywords
                    Set languageKeywords = (Set) keywordsByLanguage.get(language);
                    if (languageKeywords != null) {
                        keywords = languageKeywords;
                    }
                    // Backtick strings count only when the normalized name is exactly
                    // "javascript".
                    boolean isJavaScript = language.equals("javascript");
                    tokens = new ArrayList<>();
                    list = tokens;
                    int i = 0;
                    // Each branch that recognizes something sets end and moves i there; any other
                    // character advances i by one.
                    while (i < codeLength) {
                        char ch = code.charAt(i);
                        int end;
                        // The i + 1 < codeLength test stops a trailing '/' from reading past the
                        // end.
                        if (ch == '/' && i + 1 < codeLength && code.charAt(i + 1) == '/') {
                            end = SyntaxUtils.lineEnd(i + 2, code);
                            tokens.add(new Token(i, end, commentType));
                        } else if (ch == '/' && i + 1 < codeLength && code.charAt(i + 1) == '*') {
                            end = SyntaxUtils.endOfMatch(code, i + 2, "*/", codeLength);
                            tokens.add(new Token(i, end, commentType));
                        } else if (ch == '"' || ch == '\'' || (isJavaScript && ch == '`')) {
                            end = SyntaxUtils.stringEnd(code, i, ch);
                            tokens.add(new Token(i, end, stringType));
                        } else if (Character.isDigit(ch)) {
                            end = SyntaxUtils.numberEnd(i, code);
                            tokens.add(new Token(i, end, numberType));
                        } else if (SyntaxUtils.isIdentifierStart(ch)) {
                            end = SyntaxUtils.identifierEnd(i, code);
                            // The whole identifier is compared, so a keyword that is only a prefix
                            // of a longer name is not colored; non-keywords get no token but are
                            // still skipped whole.
                            if (keywords.contains(code.substring(i, end))) {
                                tokens.add(new Token(i, end, keywordType));
                            }
                        } else {
                            i++;
                            continue;
                        }
                        i = end;
                    }
                    break;
                }
                case 2: {
                    // Python: hash comments, triple-quoted and plain strings
                    Set languageKeywords = (Set) keywordsByLanguage.get("python");
                    if (languageKeywords != null) {
                        keywords = languageKeywords;
                    }
                    tokens = new ArrayList<>();
                    list = tokens;
                    int i = 0;
                    while (i < codeLength) {
                        char ch = code.charAt(i);
                        int end;
                        if (ch == '#') {
                            end = SyntaxUtils.lineEnd(i + 1, code);
                            tokens.add(new Token(i, end, commentType));
                        } else if ((ch == '"' || ch == '\'') && i + 2 < codeLength
                                && code.charAt(i + 1) == ch && code.charAt(i + 2) == ch) {
                            // The closing text searched for is the quote tripled, for example '''
                            // for a single quote, starting after the opening three.
                            end = SyntaxUtils.endOfMatch(code, i + 3, "" + ch + ch + ch, codeLength);
                            tokens.add(new Token(i, end, stringType));
                        } else if (ch == '"' || ch == '\'') {
                            end = SyntaxUtils.stringEnd(code, i, ch);
                            tokens.add(new Token(i, end, stringType));
                        } else if (Character.isDigit(ch)) {
                            end = SyntaxUtils.numberEnd(i, code);
                            tokens.add(new Token(i, end, numberType));
                        } else if (SyntaxUtils.isIdentifierStart(ch)) {
                            end = SyntaxUtils.identifierEnd(i, code);
                            if (keywords.contains(code.substring(i, end))) {
                                tokens.add(new Token(i, end, keywordType));
                            }
                        } else {
                            i++;
                            continue;
                        }
                        i = end;
                    }
                    break;
                }
                case 3: {
                    // JSON: strings, signed numbers and literal keywords
                    Set literals = StringUtilsSets.setOf(new String[]{"true", "false", "null"});
                    tokens = new ArrayList<>();
                    list = tokens;
                    int i = 0;
                    while (i < codeLength) {
                        char ch = code.charAt(i);
                        int end;
                        if (ch == '"') {
                            end = SyntaxUtils.stringEnd(code, i, '"');
                            tokens.add(new Token(i, end, stringType));
                        } else if (Character.isDigit(ch) || (ch == '-' && i + 1 < codeLength && Character.isDigit(code.charAt(i + 1)))) {
                            end = SyntaxUtils.numberEnd(ch == '-' ? i + 1 : i, code);
                            tokens.add(new Token(i, end, numberType));
                        } else if (SyntaxUtils.isIdentifierStart(ch)) {
                            end = SyntaxUtils.identifierEnd(i, code);
                            // Only true, false and null are colored; other bare words are skipped.
                            if (literals.contains(code.substring(i, end))) {
                                tokens.add(new Token(i, end, keywordType));
                            }
                        } else {
                            i++;
                            continue;
                        }
                        i = end;
                    }
                    break;
                }
                case 4: {
                    // Markup: comments, attribute strings and tag names
                    tokens = new ArrayList<>();
                    list = tokens;
                    int i = 0;
                    while (i < codeLength) {
                        int end;
                        // Comments are tested first so <!-- is never taken for a tag.
                        if (StringMatcher.matchesAt(i, code, "<!--", false)) {
                            end = SyntaxUtils.endOfMatch(code, i + 4, "-->", codeLength);
                            tokens.add(new Token(i, end, commentType));
                        } else if (code.charAt(i) == '"' || code.charAt(i) == '\'') {
                            end = SyntaxUtils.stringEnd(code, i, code.charAt(i));
                            tokens.add(new Token(i, end, stringType));
                        } else if (code.charAt(i) != '<') {
                            i++;
                            continue;
                        } else {
                            // When identifierEnd finds a name, the token covers '<' or '</' plus
                            // the name, so </div> yields a token over </div and scanning resumes
                            // at '>'; with no name, scanning resumes after '<' or '</'.
                            end = i + 1;
                            if (end < codeLength && code.charAt(end) == '/') {
                                end = i + 2;
                            }
                            int nameEnd = SyntaxUtils.identifierEnd(end, code);
                            if (nameEnd > end) {
                                tokens.add(new Token(i, nameEnd, keywordType));
                                i = nameEnd;
                                continue;
                            }
                        }
                        i = end;
                    }
                    break;
                }
                case 5: {
                    // SQL: dash and block comments, single-quoted strings, case-insensitive keywords
                    Set languageKeywords = (Set) keywordsByLanguage.get("sql");
                    if (languageKeywords != null) {
                        keywords = languageKeywords;
                    }
                    tokens = new ArrayList<>();
                    list = tokens;
                    int i = 0;
                    while (i < codeLength) {
                        char ch = code.charAt(i);
                        int end;
                        if (ch == '-' && i + 1 < codeLength && code.charAt(i + 1) == '-') {
                            end = SyntaxUtils.lineEnd(i + 2, code);
                            tokens.add(new Token(i, end, commentType));
                        } else if (ch == '/' && i + 1 < codeLength && code.charAt(i + 1) == '*') {
                            end = SyntaxUtils.endOfMatch(code, i + 2, "*/", codeLength);
                            tokens.add(new Token(i, end, commentType));
                        } else if (ch == '\'') {
                            end = SyntaxUtils.stringEnd(code, i, '\'');
                            tokens.add(new Token(i, end, stringType));
                        } else if (Character.isDigit(ch)) {
                            end = SyntaxUtils.numberEnd(i, code);
                            tokens.add(new Token(i, end, numberType));
                        } else if (SyntaxUtils.isIdentifierStart(ch)) {
                            end = SyntaxUtils.identifierEnd(i, code);
                            // Lower-cased with Locale.ROOT, so SELECT and select match alike, and
                            // only lower-case set entries can ever match.
                            String word = code.substring(i, end).toLowerCase(Locale.ROOT);
                            if (keywords.contains(word)) {
                                tokens.add(new Token(i, end, keywordType));
                            }
                        } else {
                            i++;
                            continue;
                        }
                        i = end;
                    }
                    break;
                }
                case 6: {
                    Set languageKeywords = (Set) keywordsByLanguage.get("shell");
                    // Uses shell keywords when they are present, otherwise the empty set.
                    list = SyntaxUtils.tokenize(code, languageKeywords != null ? languageKeywords : keywords);
                    break;
                }
                case 7:
                    list = SyntaxUtils.tokenize(code, keywords);
                    break;
                default:
                    // A family ordinal without a case logs and returns null, not plain text.
                    Logger3.logUnreachable();
                    return null;
            }
        }
        // With nothing to color, the original CharSequence is returned, not a copy.
        if (list.isEmpty()) {
            return code;
        }
        SpannableString spannableString = new SpannableString(code);
        for (Token token : (List<Token>) list) {
            int color;
            // Colors by token-type ordinal: 0 number, 1 keyword, 2 string, 3 comment; case 0 comes
            // last, so it needs no break.
            switch (token.type.ordinal()) {
                default: {
                    Logger3.logUnreachable();
                    return null;
                }
                case 3: {
                    color = colorScheme.commentColor;
                    break;
                }
                case 2: {
                    color = colorScheme.stringColor;
                    break;
                }
                case 1: {
                    color = colorScheme.keywordColor;
                    break;
                }
                case 0: {
                    color = colorScheme.numberColor;
                }
            }
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a token's edges is not
            // colored.
            spannableString.setSpan(new ForegroundColorSpan(color), token.start, token.end, 33);
        }
        return spannableString;
    }

    /**
     * Forwards to the ActionMenuView's own callback; when none is set, the call is dropped.
     */
    @Override
    public void forwardMenu(MenuBuilder menuBuilder) {
        MenuCallback menuCallback = ((ActionMenuView) this.payload).mMenuBuilderCallback;
        if (menuCallback != null) {
            menuCallback.forwardMenu(menuBuilder);
        }
    }

    /**
     * Stores the index under its first time and keeps the first index seen for each start time; an
     * index with no times is ignored. Two indexes that both start at 0 keep only the first.
     */
    public void putEntry(ChunkIndex chunkIndex) {
        Map map = (LinkedHashMap) this.payload;
        long[] timesUs = chunkIndex.timesUs;
        if (timesUs.length > 0 && !map.containsKey(timesUs[0])) {
            map.put(chunkIndex.timesUs[0], chunkIndex);
        }
    }

    public Item getItem(int index) {
        return null;
    }

    public Item getItemAt(int index) {
        return null;
    }

    public DataState getState() {
        return (DataState) ((Flow2) this.payload).getValue();
    }

    public boolean onCommand(int id, int action, Bundle bundle) {
        return false;
    }

    /**
     * Lock-free update: reads the current state, chooses next, and retries only when another
     * thread changed the value between the read and compareAndSet.
     */
    public void updateState(DataState newState) {
        Flow2 flow = (Flow2) this.payload;
        Object current;
        DataState next;
        // Swaps in the new state unless the current one must be kept.
        do {
            current = flow.getValue();
            next = (DataState) current;
            // The empty state and the initial value are always replaced by newState.
            if (!(next instanceof EmptyState) && !Equality.areEqual(next, StateHolder.initial)) {
                if (!(next instanceof PendingState)) {
                    if (next instanceof FinalState) {
                        // continue in a do-while jumps straight to the condition with next equal
                        // to current, so the CAS writes back the same state and the loop ends,
                        // keeping the final state unless it changed meanwhile.
                        continue;
                    }
                    // An error state stops the update with a state check instead of being
                    // replaced.
                    if (next instanceof ErrorState) {
                        Logger3.checkState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542");
                        return;
                    }
                    Logger3.logUnreachable();
                    return;
                }
                // A pending state gives way only to a strictly newer version: pending version 3 is
                // replaced by a newState of version 4 but kept against version 3.
                if (newState.version <= ((PendingState) next).version) {
                    continue;
                }
            }
            next = newState;
        } while (!flow.compareAndSet(current, next));
    }

    /**
     * Writes the message as a protobuf group: wire type 3 opens it and wire type 4 closes it under
     * the same field number, and the serializer writes the fields in between through the owner set
     * by the kind-19 constructor.
     */
    public void writeMessage(int fieldNumber, Object object, MessageSerializer messageSerializer) {
        MessageWriter messageWriter = (MessageWriter) this.payload;
        ProtoMessage message = (ProtoMessage) object;
        messageWriter.writeTag(fieldNumber, 3);
        messageSerializer.writeTo(message, messageWriter.owner);
        messageWriter.writeTag(fieldNumber, 4);
    }

    /**
     * Buffer, row stride and pixel stride all come straight from the Image.Plane held in payload.
     */
    @Override
    public ByteBuffer getBuffer2() {
        return ((Image.Plane) this.payload).getBuffer();
    }

    /**
     * Each call builds a fresh ContentInfo from the builder's current state and wraps it in a
     * MediaHost and a ContentWrapper.
     */
    @Override
    public ContentWrapper build() {
        MediaHost mediaHost = new MediaHost(((ContentInfo.Builder) this.payload).build());
        return new ContentWrapper(mediaHost);
    }

    /**
     * Payload is a holder whose own payload is the Context; each call makes a new AnalyticsRepo,
     * so callers that want one shared repo must cache it.
     */
    @Override
    public Object get() {
        Context context = (Context) ((ContextHolder) this.payload).payload;
        return new AnalyticsRepo(context, new ObjectPool(6), new ListenerFactory(5));
    }

    /**
     * doFinal returns the MAC over all bytes fed by update2 and resets the Mac, so the next
     * update2 starts a new computation with the same key.
     */
    @Override
    public byte[] finish() {
        return ((Mac) this.payload).doFinal();
    }

    /**
     * Bytes between the starts of consecutive rows, which can exceed width times pixel stride when
     * rows are padded.
     */
    @Override
    public int getRowStride2() {
        return ((Image.Plane) this.payload).getRowStride();
    }

    /**
     * Menu providers are asked first, in list order, and the first whose item reports handled ends
     * the search. Only when none does is the toolbar's own click listener asked, and with no
     * listener the result is false.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        MenuListener menuListener = ((ActionMenuView) this.payload).mOnMenuItemClickListener;
        if (menuListener != null) {
            // The click listener must be a ToolbarRef wrapping the Toolbar; any other listener
            // type throws ClassCastException.
            Toolbar toolbar = (Toolbar) ((ToolbarRef) menuListener).payload;
            // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed
            // meanwhile don't affect this pass.
            Iterator iterator = ((CopyOnWriteArrayList) toolbar.mMenuHostHelper.mMenuProviders).iterator();
            boolean handled;
            while (true) {
                if (!iterator.hasNext()) {
                    ToolbarItemClickListener clickListener = toolbar.mOnMenuItemClickListener;
                    handled = clickListener != null ? clickListener.onMenuItemClick(item) : false;
                    break;
                }
                if (((MenuItemHolder) iterator.next()).item.isHandled()) {
                    handled = true;
                    break;
                }
            }
            if (handled) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public SourceHandle getSource() {
        return (SourceHandle) this.payload;
    }

    /**
     * Stores the query even when there is no adapter yet; when an adapter exists, its items are
     * replaced in place by the filtered source items and it is refreshed.
     */
    @Override
    public void applyFilter(String query) {
        BookmarksActivity bookmarksActivity = (BookmarksActivity) this.payload;
        // Null is stored as "", so query is never null after this call.
        if (query == null) {
            query = "";
        }
        bookmarksActivity.query = query;
        MixedRowAdapter mixedRowAdapter = bookmarksActivity.adapter;
        if (mixedRowAdapter != null) {
            List filtered = FilterHelper.filter(bookmarksActivity.sourceItems, query, new KeySelector(13));
            ArrayList items = (ArrayList) mixedRowAdapter.items;
            // Clearing and then adding keeps the same list object the adapter already holds.
            items.clear();
            items.addAll(filtered);
            mixedRowAdapter.refresh();
        }
    }

    @Override
    public void setUri(Uri uri) {
        ContentBuilders.setUri((ContentInfo.Builder) this.payload, uri);
    }

    /**
     * Takes the same steps as applyFilter: both store the query and refilter the adapter's items.
     */
    @Override
    public void applyFilterText(String query) {
        BookmarksActivity bookmarksActivity = (BookmarksActivity) this.payload;
        if (query == null) {
            query = "";
        }
        bookmarksActivity.query = query;
        MixedRowAdapter mixedRowAdapter = bookmarksActivity.adapter;
        if (mixedRowAdapter != null) {
            List filtered = FilterHelper.filter(bookmarksActivity.sourceItems, query, new KeySelector(13));
            ArrayList items = (ArrayList) mixedRowAdapter.items;
            items.clear();
            items.addAll(filtered);
            mixedRowAdapter.refresh();
        }
    }

    /**
     * Drops any bytes fed since the last finish or reset; the key stays set.
     */
    @Override
    public void reset() {
        ((Mac) this.payload).reset();
    }

    @Override
    public void setExtras(Bundle bundle) {
        // Works on the kind-21 builder, as setUri and setFlags do.
        ContentBuilders.setExtras((ContentInfo.Builder) this.payload, bundle);
    }

    @Override
    public void setFlags(int flags) {
        FlagsUtil.setFlags((ContentInfo.Builder) this.payload, flags);
    }

    @Override
    public String toString() {
        // Kind 2 falls out of its empty case to the feature-group text: a payload set of a then b
        // gives ResolvedFeatureGroup(features=[a, b]) in insertion order. Other kinds use
        // Object.toString.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 2:
        }
        return "ResolvedFeatureGroup(features=" + (LinkedHashSet) this.payload + ")";
    }

    /**
     * Bytes between adjacent pixels in one row of this plane.
     */
    @Override
    public int getPixelStride2() {
        return ((Image.Plane) this.payload).getPixelStride();
    }
}
