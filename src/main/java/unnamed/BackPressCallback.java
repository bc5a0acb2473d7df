package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.renviro.app.MainActivity;
import com.renviro.app.ui.DownloadsActivity;
import com.renviro.app.ui.music.MusicActivity;
import com.renviro.app.ui.novel.NovelActivity;

import io.legado.app.data.entities.Book;

public abstract class BackPressCallback {
    public BrowserMenu dispatcher;
    public boolean enabled;

    public final void onBackPressed() {
        BrowserMenu browserMenu = this.dispatcher;
        if (browserMenu == null) {
            Logger3.warn("This input is not added to any dispatcher.");
            return;
        }
        if (!this.enabled) {
            browserMenu.register(this, null);
        }
        BackCallbackStack dispatcherStack = (BackCallbackStack) browserMenu.stack;
        BackPressOwner owner = (BackPressOwner) browserMenu.owner;
        BackPressCallback backPressCallback = this;
        if (backPressCallback.equals(dispatcherStack.current) && -1 == dispatcherStack.index) {
            BackPressEntry pendingInvocation = dispatcherStack.pending;
            if (pendingInvocation == null) {
                pendingInvocation = dispatcherStack.obtainEntry(-1);
            }
            dispatcherStack.pending = null;
            dispatcherStack.index = 0;
            dispatcherStack.current = null;
            if (pendingInvocation == null) {
                OnBackAction onBackAction = (OnBackAction) owner.fallback;
                onBackAction.action.run();
            } else {
                NavigationTarget target = pendingInvocation.target;
                switch (target.kind) {
                    case 0:
                        DownloadsActivity downloadsActivity = (DownloadsActivity) target.host;
                        if (downloadsActivity.selectionMode) {
                            downloadsActivity.exitSelectionMode();
                        } else {
                            downloadsActivity.finish();
                        }
                        break;
                    case 1:
                        vl1 fragmentManagerState = (vl1) target.host;
                        fragmentManagerState.y(true);
                        if (fragmentManagerState.h.b) {
                            fragmentManagerState.O();
                        } else {
                            fragmentManagerState.g_2.b().a();
                        }
                        break;
                    case 2:
                        MainActivity mainActivity = (MainActivity) target.host;
                        if (mainActivity.customView != null) {
                            mainActivity.exitFullscreen();
                            break;
                        }
                        ShortcutAdapter mainAdapter = mainActivity.adapter;
                        if (mainAdapter != null && mainAdapter.compact) {
                            mainActivity.flushPendingSession();
                            break;
                        }
                        MainBinding mainBinding = mainActivity.binding;
                        if (mainBinding == null) {
                            h42.h("binding");
                            throw null;
                        }
                        if (mainBinding.overlayPanel.getVisibility() == 0) {
                            mainActivity.closeOverlayPanel();
                            break;
                        }
                        BrowserMenu menu = mainActivity.browserMenu;
                        if (menu == null) {
                            h42.h("browserMenu");
                            throw null;
                        }
                        if (menu.isShowing()) {
                            BrowserMenu menu2 = mainActivity.browserMenu;
                            if (menu2 == null) {
                                h42.h("browserMenu");
                                throw null;
                            }
                            menu2.dismiss();
                            break;
                        }
                        if (mainActivity.restorePending) {
                            mainActivity.restorePending = false;
                            mainActivity.restorePage();
                            break;
                        }
                        if (mainActivity.homeShown) {
                            MainActivity.closeHome(mainActivity, 3);
                            break;
                        }
                        if (mainActivity.finishOnBack) {
                            mainActivity.finish();
                            break;
                        }
                        if (mainActivity.addressFocused) {
                            mainActivity.addressFocused = false;
                            MainBinding mainBinding2 = mainActivity.binding;
                            if (mainBinding2 == null) {
                                h42.h("binding");
                                throw null;
                            }
                            mainBinding2.addressInput.clearFocus();
                            mainActivity.hideKeyboard();
                            mainActivity.refreshToolbar();
                            break;
                        }
                        WebView webView = mainActivity.currentWebView();
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                            break;
                        }
                        mainActivity.handleNoHistory();
                        break;
                    case 3:
                        MusicActivity musicActivity = (MusicActivity) target.host;
                        int i = MusicActivity.musicFlag;
                        if (((ChapterState) musicActivity.getViewModel().uiState.X.i()).error == null && ((ChapterState) ((MusicActivity) target.host).getViewModel().uiState.X.i()).errorDetail == null) {
                            ChapterState chapterState = (ChapterState) ((MusicActivity) target.host).getViewModel().uiState.X.i();
                            MusicTab musicTab = MusicTab.SEARCH;
                            if (chapterState.tab == musicTab) {
                                SearchHistory searchHistory = musicActivity.searchHistory;
                                if (searchHistory == null) {
                                    h42.h("searchHistory");
                                    throw null;
                                }
                                if (!searchHistory.isEmpty()) {
                                    if (((ChapterState) ((MusicActivity) target.host).getViewModel().uiState.X.i()).searching) {
                                        LayoutViews musicBinding = musicActivity.binding;
                                        if (musicBinding == null) {
                                            h42.h("binding");
                                            throw null;
                                        }
                                        musicBinding.searchInput.setText("");
                                        MusicSearchViewModel viewModel2 = ((MusicActivity) target.host).getViewModel();
                                        SearchQueueState queueState = SearchQueue.current;
                                        h71 emptyResults = (h71) (SearchQueue.results = h71.X);
                                        SearchQueue.loading = false;
                                        SearchQueue.query = "";
                                        SearchQueue.page = 1;
                                        SearchQueue.exhausted = false;
                                        da4 flow2 = viewModel2.uiStateFlow;
                                        Object newState;
                                        Object value5;
                                        do {
                                            value5 = flow2.i();
                                            ChapterState chapterState2 = (ChapterState) value5;
                                            newState = ChapterState.copy(chapterState2, null, null, "", false, false, 1, false, false, emptyResults, null, null, null, null, null, null, null, null, null, null, null, false, false, false, null, null, null, null, false, null, null, null, null, null, null, null, null, null, 1073741315, 63);
                                        } while (!flow2.h(value5, newState));
                                    } else {
                                        musicActivity.finish();
                                    }
                                } else {
                                    InputMethodManager inputMethodManager = musicActivity.getSystemService(InputMethodManager.class);
                                    if (inputMethodManager != null) {
                                        LayoutViews musicBinding = musicActivity.binding;
                                        if (musicBinding == null) {
                                            h42.h("binding");
                                            throw null;
                                        }
                                        inputMethodManager.hideSoftInputFromWindow(musicBinding.searchInput.getWindowToken(), 0);
                                    }
                                    LayoutViews musicBinding = musicActivity.binding;
                                    if (musicBinding == null) {
                                        h42.h("binding");
                                        throw null;
                                    }
                                    musicBinding.searchInput.clearFocus();
                                }
                            } else {
                                musicActivity.getViewModel().selectTab(musicTab);
                            }
                        } else {
                            ((MusicActivity) target.host).getViewModel().clearResults();
                        }
                        break;
                    default:
                        NavDestination navDestination = NavDestination.SEARCH;
                        h71 emptyItems = h71.X;
                        NovelActivity novelActivity = (NovelActivity) target.host;
                        int i2 = NovelActivity.novelFlag;
                        switch (((BookState) novelActivity.getViewModel().stateActions.X.i()).destination.ordinal()) {
                            case 0:
                                if (((BookState) novelActivity.getViewModel().stateActions.X.i()).searchOpen) {
                                    novelActivity.getViewModel().clearPageMode();
                                } else {
                                    SearchHistory searchHistory2 = novelActivity.searchHistory;
                                    if (searchHistory2 == null) {
                                        h42.h("searchHistory");
                                        throw null;
                                    }
                                    if (!searchHistory2.isEmpty()) {
                                        novelActivity.finish();
                                    } else {
                                        novelActivity.hideKeyboard();
                                        NovelBinding novelBinding = novelActivity.binding;
                                        if (novelBinding == null) {
                                            h42.h("binding");
                                            throw null;
                                        }
                                        novelBinding.searchInput.clearFocus();
                                    }
                                }
                                break;
                            case 1:
                                NovelReaderViewModel viewModel = novelActivity.getViewModel();
                                e72 job = viewModel.chapterJob;
                                if (job != null) {
                                    job.k(null);
                                }
                                viewModel.chapterJob = null;
                                tw5.c(r35.a(viewModel), null, null, new BookloadJob(4, null, viewModel), 3);
                                break;
                            case 2:
                                NovelReaderViewModel novelReader = novelActivity.getViewModel();
                                da4 flow3 = novelReader.stateFlow;
                                Object obj8;
                                Object obj9;
                                do {
                                    obj8 = flow3.i();
                                    BookState bookState = (BookState) obj8;
                                    obj9 = BookState.copy(bookState, bookState.mode, null, null, 0, null, false, null, false, null, null, false, null, null, null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -2, 15);
                                } while (!flow3.h(obj8, obj9));
                                break;
                            case 3:
                                NovelReaderViewModel viewModel2 = novelActivity.getViewModel();
                                BookState value = (BookState) viewModel2.stateFlow.i();
                                Book book = value.book;
                                boolean z = value.refreshing;
                                String str = null;
                                if (book != null) {
                                    str = MessageBuilder.buildKey(book.getBookUrl(), "\u0000", book.getOrigin());
                                }
                                boolean z2 = !z && book != null && !fc4.D(book.getName()) && str != null && viewModel2.loadedKeys.add(str);
                                tw5.c(r35.a(viewModel2), null, null, new LoadBookJob(4, null, viewModel2, book, z2), 3);
                                break;
                            case 4:
                                NovelReaderViewModel viewModel3 = novelActivity.getViewModel();
                                da4 flow4 = viewModel3.stateFlow;
                                Object obj11;
                                Object obj12;
                                do {
                                    obj11 = flow4.i();
                                    obj12 = BookState.copy((BookState) obj11,
                                            navDestination,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            0,
                                            0.0f,
                                            null,
                                            null,
                                            null,
                                            0.0f,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            -2,
                                            15);
                                } while (!flow4.h(obj11, obj12));
                                break;
                            case 5:
                                NovelReaderViewModel readerModel = novelActivity.getViewModel();
                                da4 flow5 = readerModel.stateFlow;
                                Object obj14;
                                Object obj15;
                                do {
                                    obj14 = flow5.i();
                                    obj15 = BookState.copy((BookState) obj14,
                                            navDestination,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            0,
                                            0.0f,
                                            null,
                                            null,
                                            null,
                                            0.0f,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            -2,
                                            15);
                                } while (!flow5.h(obj14, obj15));
                                break;
                            case 6:
                                NovelReaderViewModel viewModel4 = novelActivity.getViewModel();
                                da4 flow6 = viewModel4.stateFlow;
                                Object obj17;
                                Object obj18;
                                do {
                                    obj17 = flow6.i();
                                    obj18 = BookState.copy((BookState) obj17,
                                            navDestination,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            0,
                                            0.0f,
                                            null,
                                            null,
                                            null,
                                            0.0f,
                                            null,
                                            false,
                                            null,
                                            null,
                                            emptyItems,
                                            null,
                                            -2,
                                            11);
                                } while (!flow6.h(obj17, obj18));
                                break;
                            case 7:
                                NovelReaderViewModel viewModel5 = novelActivity.getViewModel();
                                e72 job2 = viewModel5.sourceFlow;
                                if (job2 != null) {
                                    job2.k(null);
                                }
                                e72 job3 = viewModel5.bookFlow;
                                if (job3 != null) {
                                    job3.k(null);
                                }
                                da4 flow7 = viewModel5.stateFlow;
                                Object obj20;
                                Object obj21;
                                do {
                                    obj20 = flow7.i();
                                    obj21 = BookState.copy((BookState) obj20,
                                            NavDestination.DETAIL,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            null,
                                            false,
                                            0,
                                            0.0f,
                                            null,
                                            null,
                                            emptyItems,
                                            0.0f,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            -268435490,
                                            15);
                                } while (!flow7.h(obj20, obj21));
                                break;
                            default:
                                Logger3.log();
                                break;
                        }
                }
            }
            dispatcherStack.flow.update(null, BackPressState.EMPTY);
        }
        this.enabled = false;
    }

    public void onEnabledChanged(boolean z) {
    }
}
