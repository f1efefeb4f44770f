package chat;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The first page (0) is loaded by
 * the screen itself; each further page number is handed to onLoadMore once, and no new page is
 * asked for while a load is marked as running (setLoading) or loading is switched off.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static final String TAG = "EndlessScrollListener";

    /** How many rows before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private boolean loading = false;
    private boolean loadMoreEnabled = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || !loadMoreEnabled || recyclerView.getAdapter() == null) {
            return;
        }
        int total = recyclerView.getAdapter().getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (total > 0 && lastVisible + VISIBLE_THRESHOLD >= total - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /** Back to page 0, as after a refresh. */
    public void resetState() {
        currentPage = 0;
        loading = false;
        loadMoreEnabled = true;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public abstract void onLoadMore(int page);
}
