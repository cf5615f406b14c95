/*
 * Shows a project's task tree as a flowchart drawn by an HTML page from the app's assets inside a
 * WebView. onCreate looks up the project through ProjectRepository and builds a TaskNode tree by
 * walking child tasks recursively. Once the page has loaded, the tree is serialised with Gson and
 * passed to the page's updateTreeView JavaScript function. The "Download" menu item loads the same
 * page into a second WebView, injects the same tree and hands that view to Android's PrintManager.
 * The tree must exist before either page finishes loading, which holds because onCreate runs
 * before onCreateView.
 */
package com.sydanor.projectmanager.ui.charts;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.wbs.TaskNode;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class FlowChartFragment extends Fragment {
    /**
     * Menu item id for the Download action, compared against the selected item in
     * onOptionsItemSelected.
     */
    private static final int PRINT = 1;

    private String projectId;
    /**
     * Kept from onAttach so onCreateOptionsMenu can build the menu icon.
     */
    private Context context;
    private ProjectRepository dbManager;
    private ProjectRealmObject project;
    private WebView webView;
    private WebView printWebView;
    private TaskNode treeRoot;
    private Gson gson;

    public static FlowChartFragment newInstance(String projectId) {
        FlowChartFragment fragment = new FlowChartFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the given WebView to the system print service under the project name as job name. On
     * Lollipop and later it uses the createPrintDocumentAdapter overload that takes a document
     * name; on KitKat it uses the no-argument overload. Below KitKat, where PrintManager does not
     * exist, it only shows a Toast. Print attributes are the builder's defaults.
     */
    private void printView(WebView view){
        PrintManager printManager;
        String jobName;
        PrintAttributes.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            jobName = project.getProjectName();
            PrintDocumentAdapter adapter = view.createPrintDocumentAdapter(jobName);
            builder = new PrintAttributes.Builder();
            printManager.print(jobName, adapter, builder.build());
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            jobName = project.getProjectName();
            PrintDocumentAdapter adapter = view.createPrintDocumentAdapter();
            builder = new PrintAttributes.Builder();
            printManager.print(jobName, adapter, builder.build());
        }else {
            Toast.makeText(getActivity(), "Print is not currently supported in older devices. Please contact me if you need support", Toast.LENGTH_LONG).show();
        }
        Log.d("WEBVIEW", "" + view.getScaleX() + " : " + view.getScaleX());
    }

    /**
     * Depth-first build of the TaskNode tree under parentNode from the repository's ordered child
     * tasks. Each node stores the task name, the name of its parent (the project name for
     * top-level tasks, where parentTaskId is null) and the task's progress. Example: project P
     * with container task A holding B gives root.children = [A with parent "P"] and A.children =
     * [B with parent "A"].
     */
    private void addTaskNodes(TaskNode parentNode, String parentTaskId){
        for(TaskRealmObject realmTask : dbManager.findChildTasksOrdered(projectId, parentTaskId)){
            if(parentTaskId == null){
                parentNode.getChildren().add(new TaskNode(realmTask.getTaskName(), realmTask.getProject().getProjectName(), realmTask.getProgress()));
            }else{
                parentNode.getChildren().add(new TaskNode(realmTask.getTaskName(), realmTask.getParent().getTaskName(), realmTask.getProgress()));
            }

            // type 0 tasks hold child tasks
            if(realmTask.getType() == 0){
                // The last child is the node just appended above, so the recursion fills in that
                // task's own children.
                addTaskNodes(parentNode.getChildren().get(parentNode.getChildren().size() - 1), realmTask.getId());
            }
        }
    }

    /**
     * JavaScript must be on for the javascript: URLs that push the tree into the page; pinch zoom
     * is allowed but the on-screen zoom buttons are hidden.
     */
    private void initMainWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The tree is injected only after the page finishes loading, because
                // updateTreeView is defined by the page's script.
                refreshTreeView();
            }
        });
        webView.loadUrl("file:///android_asset/pages/flowchart.htm");
    }

    /**
     * Runs on every Download click: it reconfigures and reloads the hidden print WebView, and each
     * completed load injects the tree and starts a print job.
     */
    private void printFlowChart() {
        WebSettings webSettings = printWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        printWebView.setWebChromeClient(new WebChromeClient());
        printWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String treeRootJson = gson.toJson(treeRoot);
                // The root is wrapped in brackets, so the page receives a one-element array
                // holding the whole tree.
                view.loadUrl("javascript:updateTreeView([" + treeRootJson + "])");
                printView(view);
            }
        });
        printWebView.loadUrl("file:///android_asset/pages/flowchart.htm");
    }

    /**
     * Reserialises the whole treeRoot each time; since the tree is built once in onCreate, it
     * shows the data as it was when the fragment was created.
     */
    public void refreshTreeView(){
        String treeRootJson = gson.toJson(treeRoot);
        webView.loadUrl("javascript:updateTreeView([" + treeRootJson + "])");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectId = getArguments().getString("projectId");
        }

        dbManager = new ProjectRepository();
        gson = new Gson();

        // projectId comes from the arguments set by newInstance; the returned project is
        // dereferenced immediately for its name and progress.
        project = dbManager.getProjectById(projectId);
        // The root node stands for the project itself and has no parent name.
        treeRoot = new TaskNode(project.getProjectName(), null, project.getProjectProgress());
        addTaskNodes(treeRoot, null);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the Download item under the PRINT id, always shown in the action bar with a white
        // download icon.
        menu.add(Menu.NONE, PRINT, 0, "Download");
        menu.findItem(PRINT)
                .setIcon(IconDrawableFactory.create(context, GoogleMaterial.Icon.gmd_file_download, Color.WHITE, 16))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flow_chart, container, false);
        // Both WebViews come from the same layout; only the main one is loaded here, and the print
        // one is loaded on demand.
        webView = (WebView) v.findViewById(R.id.flow_webview);
        printWebView = (WebView) v.findViewById(R.id.webview_print);

        initMainWebView();
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back.
        if(item.getItemId() == android.R.id.home){
            getActivity().onBackPressed();
            return true;
        }else if(item.getItemId() == PRINT){
            printFlowChart();
        }
        return super.onOptionsItemSelected(item);
    }
}
