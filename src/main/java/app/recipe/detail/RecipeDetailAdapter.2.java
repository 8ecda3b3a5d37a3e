package app.recipe.detail;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import session.AppSession;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ImageLoader imageLoader;
    final ArrayList<String> items;
    final Recipe recipe;
    DisplayImageOptions imageOptions, imageOptions2;
    AppSession navController;
    boolean flagT=false, flagV=false;
    View rootView;
    Context context;
    Activity activity;
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);


    private static PdfDocument createRecipePdf(String name, String totalTime, String serves, String attrText, Bitmap recipeImg, ArrayList<String> ingredientsArrayList, ArrayList<String> directionsArrayList,Context context){
        PdfDocument  myPdfDocument=null;
        // Below API 23 nothing is built and null is returned, so callers must handle a null
        // document.
        if (Build.VERSION.SDK_INT >= 23) {
            // A "-" placeholder or null is drawn as a blank so the label stands alone.
            if (serves == null || serves.equals("-")) serves = " ";
            if (totalTime == null || totalTime.equals("-")) totalTime = " ";
            PrintAttributes printAttrs = new PrintAttributes.Builder().
                    setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("Exampleco", "print", 300, 300)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();
            myPdfDocument= new PrintedPdfDocument(context, printAttrs);
            // Integer division truncates to whole inches before converting to points. For ISO A4
            // (8270 x 11690 mils) this gives 8*72 = 576 by 11*72 = 792, not the exact 595 x 842.
            int a4Height = (printAttrs.getMediaSize().getHeightMils()/1000) * 72;
            int a4Width = (printAttrs.getMediaSize().getWidthMils()/1000) * 72;

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(a4Width, a4Height, 1).create();
            PdfDocument.Page myPage = myPdfDocument.startPage(pageInfo);
            Canvas canvas = myPage.getCanvas();
            Paint title = new Paint();
            title.setColor(Color.BLACK);
            int y=80;
            if(recipeImg!=null) {
                // Crop the image to a centered square
                Bitmap bitmap;
                if(recipeImg.getWidth()>=recipeImg.getHeight()){
                    // Centered square crop from the longer side. For an 800x600 image the crop
                    // starts at x = 400-300 = 100 and is 600x600.
                    bitmap=Bitmap.createBitmap(recipeImg,recipeImg.getWidth()/2-recipeImg.getHeight()/2,0,recipeImg.getHeight(),recipeImg.getHeight());

                }
                else{
                    bitmap=Bitmap.createBitmap(recipeImg,0,recipeImg.getHeight()/2-recipeImg.getWidth()/2,recipeImg.getWidth(),recipeImg.getWidth());

                }

                Rect src = new Rect(50, 0, 800, 400);
                // The square is scaled into the box from (50,20) to (500,360). The first rectangle
                // is always overwritten.
                src.set(50, 20, 500, 360);
                canvas.drawBitmap(bitmap, null, src, title);
                // The title baseline is 280 with an image and 80 without one.
                y=50+230;
            }

            title.setTextSize(18);
            canvas.drawText(name, 50, y, title);
            title.setTextSize(14);
            canvas.drawText("Duration - ", 50, y + 40, title);
            title.setTextSize(14);
            canvas.drawText(totalTime, 120, y + 40, title);
            title.setTextSize(14);
            canvas.drawText("Serves   - ", 50, y + 70, title);
            title.setTextSize(12);
            canvas.drawText(serves, 120, y + 70, title);

            title.setTextSize(16);
            canvas.drawText("Ingredients required", 50, y+110, title);

            // The list starts at y+120. Each plain entry adds 28 before it is drawn, so the first
            // one lands at y+148.
            int y2=y+20+100;
            ArrayList<String> tempIng= new ArrayList<>();
            tempIng.addAll(ingredientsArrayList);
            // This exact string is the section marker. An ingredient with the same text would also
            // be drawn as the heading.
            tempIng.add("Directions for Preparation");
            tempIng.addAll(directionsArrayList);
            for (int i = 0; i < tempIng.size(); i++) {
                // Any exception drops only the rest of that entry, and the loop moves on.
                try {
                    // Start a new page when the current one is full
                    if (!tempIng.get(i).equals("Directions for Preparation")&&((y2 > 690) || ((y2 > 635)&&( tempIng.size() == i+1))))
                    {
                        myPdfDocument.finishPage(myPage);
                        myPage = myPdfDocument.startPage(pageInfo);
                        canvas = myPage.getCanvas();
                        y2=20+10;
                    }
                    if (tempIng.get(i).equals("Directions for Preparation")) {
                        title.setTextSize(16);
                        y2 += 22 + 22;
                        canvas.drawText("Directions for Preparation", 50, y2, title);
                        y2 += 10;

                    } else {

                        // Wrap long lines into chunks of 70 characters
                        if (tempIng.get(i).length() > 70) {
                            // The number of 70-character chunks. A 150-character entry gives 3
                            // chunks: 0-70, 70-140 and 140-150.
                            int times = (tempIng.get(i).length() / 70) + 1;
                            int start = 0;
                            int end = 70;
                            for (int j = 0; j < times; ) {
                                if (j == 0) {
                                    // The first chunk gets the normal 28 gap, and continuation
                                    // lines get 20.
                                    y2 = y2 + 28;
                                } else {
                                    y2=y2+20;

                                }
                                j++;
                                if (times != j) {
                                    // Every chunk but the last gets a trailing "-", even when the
                                    // cut falls between words.
                                    String tempstr2 = tempIng.get(i).substring(start, end) + "-";
                                    try {
                                        title.setTextSize(14);
                                        canvas.drawText(tempstr2, 50, y2, title);
                                        start = start + 70;
                                        end = end + 70;
                                    } catch (Exception e) {
                                        break;
                                    }
                                } else {
                                    String tempstr2 = tempIng.get(i).substring(start);
                                    try {
                                        title.setTextSize(14);
                                        canvas.drawText(tempstr2, 50, y2, title);
                                    } catch (Exception e) {
                                        break;
                                    }
                                }

                            }
                        } else {
                            y2 = y2 + 28;
                            title.setTextSize(14);
                            canvas.drawText(tempIng.get(i), 50, y2, title);
                        }
                    }
                }
                catch (Exception e){

                }
            }
            title.setTextSize(14);
            canvas.drawText(attrText, 155, 770, title);

            try {
                // The launcher icon and the attribution text go only on the last page.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), com.foodsearchx.R.mipmap.ic_launcher);
                Rect src2 = new Rect(260, 690, 260 + 60, 690 + 60);

                canvas.drawBitmap(bmp, null, src2, null);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            myPdfDocument.finishPage(myPage);
        }
    return myPdfDocument;
    }
    /**
     * Writes into the app-specific Downloads folder, replacing any file with the same name. The
     * document is closed here, so it cannot be written again. Returns false below API 23 or on any
     * failure.
     */
    public boolean savePdf(String name, PdfDocument pdf ){
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Log.d("RecipeRecyclerAdapter","saving to disc");
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name+".pdf");
                pdf.writeTo(new FileOutputStream(file));
                pdf.close();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else return false;
    }


    public void shareRecipe() {

        try {

            Resources resources = context.getResources();
            String link="http://recipes.example/recipe/"+ recipe.getShortCode();

            String emailBody = recipe.getRecipeName()+" \n" + context.getString(com.garrivia.chineseRecipesNew.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + link+" \n #recipebox";
            // For English, the body is replaced entirely with the short form.
            if(BaseValues.selected_language.equals("en")) emailBody = "Enjoy '"+recipe.getRecipeName()+"' from "+context.getString(com.foodsearchx.R.string.app_name)+".  #recipebox \n"+link;
            String emailSubject = recipe.getRecipeName()+" "+context.getString(com.foodsearchx.R.string.app_name)+" #recipebox";

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<>();

            try{
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());

            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);

                String appName = ri.activityInfo.packageName;
                // Packages whose names contain these substrings are left out of the chooser,
                // including this app's own.
                if(appName.contains("garrivia")||appName.contains("translate")||appName.contains("nfc"))
                    continue;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(appName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                if(appName.contains("facebook")||appName.contains("twitter")){

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                }
                else {
                    // These mail packages also get a subject and the message/rfc822 type.
                    if(appName.contains("android.apps.inbox")||appName.contains("android.gm")){
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        intent.setType("message/rfc822");

                    }
                    else {
                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, emailBody);


                    }
                }

                // Bluetooth goes first, messaging apps right after the first entry
                if(appName.contains("bluetooth"))
                    intentList.add(0,new LabeledIntent(intent, appName, ri.loadLabel(packageManager), ri.icon));
                else if(intentList.size() >0 && (appName.contains("messaging")||appName.contains("whatsapp")||appName.contains("android.talk")
                        ||appName.contains("com.facebook.orca")||appName.contains("telegram.messenger")||appName.contains("com.bsb.hike")
                        ||appName.contains("viber.voip")||appName.contains("com.tencent.mm")||appName.contains("line.android")||appName.contains(".android.talk"))) {
                    intentList.add(1,new LabeledIntent(intent, appName, ri.loadLabel(packageManager), ri.icon));
                } else intentList.add(new LabeledIntent(intent, appName, ri.loadLabel(packageManager), ri.icon));

            }
            // The first entry becomes the chooser's main target and is removed from the extras so
            // it is not listed twice. If every target was filtered out, get(0) throws, the outer
            // catch handles it and nothing is shown.
            Intent chooserIntent =  Intent.createChooser(intentList.get(0),resources.getString(com.garrivia.chineseRecipesNew.R.string.share_Recipe));
            intentList.remove(0);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentList.toArray( new LabeledIntent[ intentList.size() ] ));
            context.startActivity(chooserIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a cancelable, untitled dialog listing the recipe's ingredients through
     * ConverterListAdapter. Failures are only logged.
     */
    public void showIngredients() {
        try{
            final Dialog dialog = new Dialog(context);
            TextView tempHeading=null;
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }  catch(Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);
            dialog.setContentView(com.garrivia.chineseRecipesNew.R.layout.converter_chooser_list);
            try {
                tempHeading = (TextView) dialog.findViewById(com.garrivia.chineseRecipesNew.R.id.catHeading);
            }  catch(Exception e) {
                e.printStackTrace();
            }


            ListView listAutoTv = ((ListView) dialog.findViewById(com.garrivia.chineseRecipesNew.R.id.listView_ingredients));
            ConverterListAdapter converterListAdapter = new ConverterListAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(),dialog);

            listAutoTv.setAdapter(converterListAdapter);

            dialog.show();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Using AlertDialog.Builder
    public void showWatchPrompt() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(com.garrivia.chineseRecipesNew.R.string.open_on_watch))
                    .setMessage(context.getString(com.garrivia.chineseRecipesNew.R.string.watch_tutorial))
                    .setPositiveButton(com.garrivia.chineseRecipesNew.R.string.continueButton, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The stored preference and the static flag are both cleared, so
                                // they stay in step. This happens on Continue even when nothing is
                                // sent.
                                BaseValues.prefs.edit().putBoolean("firstWearNotification",false).apply();
                                BaseValues.firstWearNotification=Boolean.FALSE;

                                // Sends only when notifications are permitted and the
                                // "push_toggle" preference is on. The preference counts as on when
                                // it was never set.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && context.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                    sendToWatch();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(com.garrivia.chineseRecipesNew.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setIcon(com.garrivia.chineseRecipesNew.R.drawable.watch)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a row's holder is never reused for another
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
