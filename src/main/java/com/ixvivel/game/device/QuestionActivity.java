/*
 * Runs a question screen with an upper list of hot questions or search results and a lower list of
 * past questions kept on disk. onCreate loads the history from historyquestion.cfg by decrypting
 * it with the QrCodeDecoder key instance and parsing the JSON, wires the views, and either
 * refreshes the hot questions or reuses the cached ones. Refresh and search start GameConfig
 * download tasks guarded by the shared config.downloadingQuestions flag. Their results come back
 * through refreshListener or searchListener, which repoint questions and redraw hotAdapter.
 * saveHistory writes history back in the same encrypted JSON form, and QuestionAdapter serves both
 * lists.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import codec.QrCodeDecoder;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.google.gson.stream.JsonReader;
import app.core.FileStorage;
import com.google.gson.Gson;
import com.scwang.smart.refresh.header.ClassicsHeader;
import app.refresh.RefreshCallback;
import strings.StringConcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class QuestionActivity extends BaseActivity {

    /**
     * Both adapters are QuestionAdapter instances. hotAdapter draws questions and historyAdapter
     * draws history; isHistory tells them apart.
     */
    public QuestionAdapter hotAdapter;
    public QuestionAdapter historyAdapter;
    /**
     * Array shown in the upper list: the cached hot questions, the latest search results, or null
     * before the first refresh returns, which getItemCount treats as zero rows.
     */
    public GameConfig.HotQuestion[] questions;
    /**
     * Filled from historyquestion.cfg in onCreate, where null entries are skipped, and written
     * back by saveHistory after each deletion.
     */
    public List<GameConfig.HotQuestion> history = new ArrayList<>();
    public TextView hotTitleView;
    public EditText keyEditText;
    public ImageView clearButton;
    public SmartRefreshLayout refreshLayout;
    public SwipeMenuRecyclerView historyList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        enableBackNavigation();
        setTitle(R.string.question);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FileStorage fileStorage = FileStorage.getInstance();
        File configDir = fileStorage.configFile(null);
        // Makes sure the config directory exists; a failure is only logged and onCreate carries
        // on.
        if(!configDir.exists()) {
            if(!configDir.mkdirs()) {
                AppUtils.logLong("cannot create download config directory");
            }
        }
        InputStream inputStream = null;
        try {
            File historyFile = fileStorage.configFile("historyquestion.cfg");
            if (historyFile.exists()) {
                inputStream = new FileInputStream(historyFile);
                // The whole file is read in one call into a buffer sized by available().
                byte[] array = new byte[inputStream.available()];
                int len = inputStream.read(array);
                // An empty file, which saveHistory writes for an empty list, makes read return -1,
                // so the String constructor throws and the catch below logs it; history then stays
                // empty.
                String encrypted = new String(array, 0, len, StandardCharsets.UTF_8);
                QrCodeDecoder dh = QrCodeDecoder.getKeyInstance();
                // The text is what encrypt produced in saveHistory, so it is decrypted with the
                // same key instance before parsing.
                String decrypted = dh.decrypt(encrypted);
                JsonReader jr = new JsonReader(new StringReader(decrypted));
                // Lenient mode lets the reader accept JSON that does not strictly follow the
                // standard instead of throwing.
                jr.setLenient(true);
                Gson mapper = new Gson();
                GameConfig.HotQuestion[] historyQuestions = (GameConfig.HotQuestion[]) mapper.fromJson(jr, GameConfig.HotQuestion[].class);
                // Null array elements are dropped so that onBindViewHolder never reads a title
                // from null.
                history.clear();
                for(int i=0;i<historyQuestions.length;i++) {
                    GameConfig.HotQuestion one = historyQuestions[i];
                    if(one == null) continue;
                    history.add(one);
                }
            }
        }catch(Exception e) {
            AppUtils.logException("load history question error", e);
        }
        finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        hotTitleView = (TextView)findViewById(R.id.hot_question);
        clearButton = (ImageView)findViewById(R.id.question_key_clear);
        // keyEditText and hotAdapter are assigned later in onCreate; this listener only reads them
        // when clicked, after onCreate has finished.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.INVISIBLE);
                // Setting empty text also fires afterTextChanged with length 0, which repeats the
                // reset to the hot list.
                keyEditText.setText("");
                hotTitleView.setText(R.string.hot_questions);
                GameConfig config = GameConfig.getInstance();
                questions = config.hotQuestions;
                hotAdapter.notifyDataSetChanged();
            }
        });
        ImageView imageView = (ImageView)findViewById(R.id.history_search_delete);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(history.size() == 0) return; //no history
                // Clearing the whole history needs confirmation. OK empties the list, rewrites the
                // file as empty and redraws; Cancel only dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
                builder.setTitle(R.string.conform_delete_all_history);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        history.clear();
                        saveHistory();
                        historyAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        keyEditText = (EditText)findViewById(R.id.question_key);
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the hot list. Two or more characters search on every change.
                // For example, "a" only shows the clear button, while "ab" searches. doSearch
                // starts nothing while config.downloadingQuestions is set, so keystrokes made during a request
                // send no search.
                if(keyEditText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.INVISIBLE);
                    hotTitleView.setText(R.string.hot_questions);
                    GameConfig gc = GameConfig.getInstance();
                    questions = gc.hotQuestions;
                    hotAdapter.notifyDataSetChanged();
                }
                if(keyEditText.getText().length() > 1) {
                    doSearch(QuestionActivity.this);
                }
            }
        });
        TextView searchButton = (TextView)findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike typing, the button searches even with 0 or 1 characters; an empty key
                // sends an empty search term.
                doSearch(QuestionActivity.this);
            }
        });
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(QuestionActivity.this));
        // Only pull-to-refresh is used; paging by load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new RefreshCallback() {
            @Override
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                // config.downloadingQuestions is shared with doSearch, so a refresh and a search never start
                // together. The callback is stored before the task starts so the task can report
                // back to this screen.
                GameConfig config = GameConfig.getInstance();
                // refreshListener is a field initialised when the activity is constructed, so it
                // is already set when this runs.
                GameConfig.Callback callback = refreshListener;
                if (!config.downloadingQuestions) {
                    config.downloadingQuestions = true;
                    config.configCallback = callback;
                    NetworkSetup.prepare();
                    // The single task parameter is the popular-questions endpoint after
                    // ServerUrls.url has processed it.
                    new GameConfig.DownloadHotQuestionTask(QuestionActivity.this, config)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{app.core.ServerUrls.url("https://faq.vendor.example/faq/api.php?action=faqs&filter=popular&no_answer=1")});
                }
            }
        });
        hotAdapter = new QuestionAdapter(QuestionActivity.this, false);
        RecyclerView rv = (RecyclerView)findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(QuestionActivity.this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.addItemDecoration(new DividerItemDecoration(QuestionActivity.this, DividerItemDecoration.VERTICAL));
        rv.setAdapter(hotAdapter);
        GameConfig gc = GameConfig.getInstance();
        // reload the hot questions once the cached ones are older than a day
        if(System.currentTimeMillis() > gc.duration + 86400000L) {
            // autoRefresh fires the onRefresh listener above, so questions stays null and the list
            // shows no rows until refreshListener sets it. For example, with duration at 1,000,000
            // ms, any current time above 87,400,000 ms takes this branch.
            refreshLayout.autoRefresh();
        }
        else {
            questions = gc.hotQuestions;
        }
        // Built after the history file is loaded, so its first count already includes the loaded
        // entries.
        historyAdapter = new QuestionAdapter(this, true);
        historyList = (SwipeMenuRecyclerView)findViewById(R.id.list_history);
        LinearLayoutManager llm2 = new LinearLayoutManager(QuestionActivity.this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(llm2);
        historyList.addItemDecoration(new DividerItemDecoration(QuestionActivity.this, DividerItemDecoration.VERTICAL));
        // Each history row gets one right-side delete item, as wide as gameapp_delete_button_width
        // and as tall as the row.
        historyList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                int width = getResources().getDimensionPixelOffset(R.dimen.gameapp_delete_button_width);
                SwipeMenuItem nm = new SwipeMenuItem(QuestionActivity.this)
                        .setBackground(R.drawable.gameapp_delete_bg)
                        .setText(R.string.property_setting_macro_delete)
                        .setWidth(width).
                        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(nm);
            }
        });
        historyList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The entry is removed by reference: the loop finds the first element identical to
                // the one at the swiped position. For example, position 2 removes index 2 unless
                // the same object also sits earlier in the list.
                menuBridge.closeMenu();
                int position = menuBridge.getAdapterPosition();
                GameConfig.HotQuestion item = history.get(position);
                for(int i=0;i<history.size();i++) {
                    GameConfig.HotQuestion one = history.get(i);
                    if(one == null) continue;
                    // remove the swiped entry, persist the list and redraw
                    if(one == item) {
                        history.remove(i);
                        saveHistory();
                        historyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Starts a keyword search unless a question download is already running, in which case the
     * call does nothing. The result goes to acty.searchListener through config.callback, a
     * different field from the configCallback that refresh uses.
     */
    public static void doSearch(QuestionActivity acty) {
        GameConfig config = GameConfig.getInstance();
        String keyword = acty.keyEditText.getText().toString();
        GameConfig.Callback callback = acty.searchListener;
        if (!config.downloadingQuestions) {
            config.downloadingQuestions = true;
            config.callback = callback;
            if (keyword == null) {
                keyword = "";
            }
            NetworkSetup.prepare();
            AsyncTask<String, Void, String> task = new GameConfig.DownloadQuestionTask(config);
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            String[] params = new String[1];
            // URL-encoding turns, for example, "ab c" into "ab+c", so the request ends in
            // ab+c&no_answer=1. If UTF-8 were unsupported, the raw keyword would be used.
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params[0] = StringConcat.concat(app.core.ServerUrls.url("https://faq.vendor.example/faq/api.php?action=search&q="), keyword,
                    "&no_answer=1");
            task.executeOnExecutor(executor, params);
        }
    }

    /**
     * Called when the hot-question download reports back. It ignores message and success, closes
     * the refresh spinner after a 750 ms delay, and shows config.hotQuestions whether or not the
     * download worked.
     */
    public GameConfig.Callback refreshListener = new GameConfig.Callback() {
        @Override
        public void onResult(String message, boolean success) {
            refreshLayout.finishRefresh(750);
            GameConfig config = GameConfig.getInstance();
            questions = config.hotQuestions;
            hotAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Called when a search reports back. It relabels the upper list as search results and shows
     * config.downloadedQuestions, again without checking success.
     */
    public GameConfig.Callback searchListener = new GameConfig.Callback() {
        @Override
        public void onResult(String message, boolean success) {
            hotTitleView.setText(R.string.question_search_result);
            GameConfig config = GameConfig.getInstance();
            questions = config.downloadedQuestions;
            hotAdapter.notifyDataSetChanged();
        }
    };

    /**
     * A non-empty history is turned into JSON by Gson, encrypted with the QrCodeDecoder key
     * instance and written as bytes, which is the reverse of the load in onCreate. An empty list
     * truncates the file to zero length.
     */
    public final void saveHistory() {
        OutputStream outputStream = null;
        try {
            FileStorage fileStorage = FileStorage.getInstance();
            File historyFile = fileStorage.configFile("historyquestion.cfg");
            if(history.size() > 0) {
                Gson mapper = new Gson();
                String values = mapper.toJson(history);
                outputStream = new FileOutputStream(historyFile);
                QrCodeDecoder key = QrCodeDecoder.getKeyInstance();
                String encoded = key.encrypt(values);
                outputStream.write(encoded.getBytes());
                outputStream.flush();
            }
            else {
                FileWriter writer = new FileWriter(historyFile);
                writer.write("");
                writer.flush();
                writer.close();
            }
        }catch(Exception e) {
            //ignore
        }
        finally {
            if(outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serves both lists. isHistory, fixed at construction, chooses history or questions as the
     * source for both the count and the binding.
     */
    public final class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        public final boolean isHistory;
        public final LayoutInflater inflater;

        public QuestionAdapter(Context context, boolean isHistory) {
            inflater = LayoutInflater.from(context);
            this.isHistory = isHistory;
        }

        @Override
        public final QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.question_list_item, viewGroup, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(QuestionViewHolder holder, int position) {
            final GameConfig.HotQuestion item;
            if(isHistory) item = history.get(position);
            else item = questions[position];
            // Rows are numbered from 1, so position 0 shows 1.
            holder.indexText.setText(String.valueOf(position + 1));
            holder.titleText.setText(item.title);
            holder.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public final int getItemViewType(int position) {
            // One row layout serves every row, so each position reports view type 0.
            return 0;
        }

        @Override
        public final int getItemCount() {
            if(isHistory) {
                if(history == null) return 0;
                else return history.size();
            }
            else {
                if(questions == null) return 0;
                return questions.length;
            }
        }

        /**
         * Holds the row views, looked up once for each inflated question_list_item row.
         */
        public final class QuestionViewHolder extends RecyclerView.ViewHolder {

            public TextView indexText;
            public TextView titleText;
            public View listItem;

            public QuestionViewHolder(View view) {
                super(view);
                listItem = view.findViewById(R.id.list_item);
                indexText = (TextView)view.findViewById(R.id.index);
                titleText = (TextView)view.findViewById(R.id.title);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
