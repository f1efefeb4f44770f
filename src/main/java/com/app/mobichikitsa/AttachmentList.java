/*
 * Lists attachments passed in as a JSON array string under the "LIST" extra, with each element
 * giving a fileName and a fileUrl. Each row shows the name, and its open icon picks a viewer from
 * the URL's file extension: PDFs go to AttachmentPdfView, common image types go to
 * AttachmentImage, and anything else shows a toast.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtil;
import app.parse.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentList extends AppCompatActivity {

    ImageView backButton;
    TextView titleText;
    RecyclerView recyclerView;
    AttachmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(AttachmentList.this));
        setContentView(LayoutRes.activity_attachment_list);

        backButton = (ImageView) findViewById(IdRes.back_image);
        titleText = (TextView) findViewById(IdRes.title_text);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Attachment List");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String list = getIntent().getStringExtra("LIST");
        // Each entry is a map with "fileName" and "fileUrl" string values.
        List attachments = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(list);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap map = new HashMap();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("fileName", JsonUtils.getString(jsonObject, "fileName"));
                map.put("fileUrl", JsonUtils.getString(jsonObject, "fileUrl"));
                attachments.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView = (RecyclerView) findViewById(IdRes.attachment_recycler);
        adapter = new AttachmentAdapter(attachments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AttachmentList.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public class AttachmentAdapter extends RecyclerView.Adapter {

        private final List attachments;

        public AttachmentAdapter(List attachments) {
            this.attachments = attachments;
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(LayoutRes.item_attachment, parent, false);
            AttachmentViewHolder pvh = new AttachmentViewHolder(v);
            return pvh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AttachmentViewHolder h = (AttachmentViewHolder) holder;
            bindAttachment(h, position);
        }

        /**
         * position is captured when the row is bound, so the click opens the attachment that was
         * bound to this holder.
         */
        public void bindAttachment(AttachmentViewHolder holder, final int position) {
            holder.nameText.setText((CharSequence) ((Map) attachments.get(position)).get("fileName"));

            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String fileUrl = (String) ((Map) attachments.get(position)).get("fileUrl");
                        Intent i;
                        // The query and fragment are cut off and the rest is lowercased before the
                        // extension check. For example, "files/Report.PDF?v=2" becomes
                        // "files/report.pdf" and opens in the PDF viewer.
                        String path = fileUrl.split("[?#]")[0].toLowerCase(Locale.ROOT);
                        if (path.endsWith(".pdf")) {
                            i = new Intent(AttachmentList.this, AttachmentPdfView.class);
                            i.putExtra("url", fileUrl);
                            startActivity(i);
                        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".webp")) {
                            i = new Intent(AttachmentList.this, AttachmentImage.class);
                            i.putExtra("url", fileUrl);
                            startActivity(i);
                        } else {
                            ToastUtil.makeText(AttachmentList.this, "Unsupported file type", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        // A null fileUrl or a failed activity start is only printed, and nothing
                        // opens.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView openButton;

            public AttachmentViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(IdRes.attachment_name_text);
                openButton = (ImageView) view.findViewById(IdRes.attachment_open_icon);
            }
        }
    }
}
