/*
 * Shows a list of practice words one page at a time and plays each word's demonstration video or
 * GIF. It also captures a photo of the user's writing for upload. onCreate reads the launch extras
 * into words, contentId, taskId and fromType and hands them to PractiseDetailViewModel. That view
 * model's wordLiveData toggles the search icon, and its resultLiveData opens the result screen.
 * currentPosition, isPaused and isFullScreen are shared by the click handlers, showCurrentPage,
 * updateMedia and updateFullScreen, while time between onResume and onPause is summed into
 * learnedSeconds and passed to the result screen.
 */
package com.belvatia.activity.ui.practisecalligraphy.detail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.R
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.event.model.PractiseUpdateEvent
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.requestPermissions
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.extensions.setForegroundColor
import com.belvatia.activity.extensions.setAbsoluteSize
import com.belvatia.activity.extensions.setBold
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.photopicker.app.PhotoPickerActivity
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.dictionary.detail.NewDictionaryDetailActivity
import com.belvatia.activity.ui.practisecalligraphy.result.PractiseResultActivity
import com.belvatia.activity.utils.AppStorage
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.exomedia.core.video.scale.ScaleType
import com.belvatia.exomedia.listener.OnCompletionListener
import com.belvatia.exomedia.listener.OnPreparedListener
import com.belvatia.exomedia.ui.widget.VideoView
import io.reactivex.Observable
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

/**
 * Extends PhotoPickerActivity, which supplies the takeSuccess, takeFail and takeCancel callbacks;
 * only takeSuccess does anything here.
 */
class PractiseDetailActivity : PhotoPickerActivity() {

    companion object {
        /**
         * The extras use keys that onCreate reads back; a null contentId or taskId is stored as a
         * null extra, so getIntExtra in onCreate falls back to -1.
         */
        fun launch(context: Context?, words:ArrayList<UserPractiseInfoBean.Word>?,fromType:Int,contentId:Int? = null, taskId:Int?=null){
            // A null context launches nothing.
            context?.run {
                val intent = Intent(this, PractiseDetailActivity::class.java)
                intent.putParcelableArrayListExtra("wordList", words)
                intent.putExtra("contentId", contentId)
                intent.putExtra("taskId", taskId)
                intent.putExtra("fromType", fromType)
                startActivity(intent)
            }
        }
    }

    /**
     * Assigned in initViewModel during onCreate and must not be read before that.
     */
    lateinit var viewModel: PractiseDetailViewModel
    private var words:ArrayList<UserPractiseInfoBean.Word>? = null
    /**
     * Index into words of the page shown; the previous and next handlers change it and
     * showCurrentPage clamps negatives to 0.
     */
    private var currentPosition = 0
    private var isFullScreen = false
    /**
     * Starts true; updateMedia uses it to choose between loading a new source or GIF and resuming
     * or hiding the current one.
     */
    private var isPaused = true
    /**
     * elapsedRealtime at the last onResume, with 0 meaning no span is being timed.
     */
    private var resumeTime = 0L
    /**
     * Whole seconds from earlier resume-to-pause spans; each span is divided by 1000 on its own,
     * so two spans of 2.9 s add 4, not 5.
     */
    private var learnedSeconds = 0L
    private var typeface: Typeface? = null
    /**
     * Stays -1 when the launch gave no id, and is then copied into the view model.
     */
    private var contentId = -1
    private var taskId = -1
    /**
     * Held so hideVideoGuide can cancel the delayed show before it runs.
     */
    private var guideRunnable: Runnable? = null
    private var fromType = 1

    override fun provideLayout(): Int {
        return com.belvatia.xxb.literacy.R.layout.activity_practise_detail
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun enableShadow(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("练字详情")
        setToolbarTitle("练字")
        getRightTv()?.run {
            setTextColor(Color.parseColor("#1A1A1A"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
        }
        // Retry only asks the view model to reset; the page shown is not changed here.
        setRetryClickListener {
            viewModel.reset()
        }
        // A missing list becomes empty, and showCurrentPage then returns at once, so no word is
        // shown.
        words = intent.getParcelableArrayListExtra("wordList") ?: arrayListOf()
        contentId = intent.getIntExtra("contentId", -1)
        taskId = intent.getIntExtra("taskId", -1)
        fromType = intent.getIntExtra("fromType", 1)
        // The typeface has to exist before initListeners, because its showCurrentPage call applies
        // it in updateWord.
        loadTypeface(this)
        // initViewModel must come before initListeners, since showCurrentPage calls
        // viewModel.searchWord.
        initViewModel()
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending guide callback so it cannot fire after destroy, then releases the
        // player.
        hideVideoGuide()
        findViewById<VideoView>(R.id.practise_detail_player)?.release()
    }

    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(R.id.practise_detail_player).isPlaying()) {
            findViewById<VideoView>(R.id.practise_detail_player)?.pause()
        }
        // Closes the open span, e.g. resumeTime 10 000 ms and now 75 500 ms adds 65 seconds.
        if (resumeTime != 0L) {
            learnedSeconds += (SystemClock.elapsedRealtime() - resumeTime) / 1000
            resumeTime = 0L
        }
        SyncTimeHelper.getInstance().stopRecord(9)
    }

    override fun onResume() {
        super.onResume()
        // isPaused is not changed in onPause, so media that was playing before the screen left is
        // started again with start().
        if (!isPaused) {
            findViewById<VideoView>(R.id.practise_detail_player)?.start()
        }
        // A new span starts only if none is open, so time already counted is not restarted.
        if (resumeTime == 0L) {
            resumeTime = SystemClock.elapsedRealtime()
        }
        SyncTimeHelper.getInstance().startRecord(9)
    }

    override fun takeCancel() {}

    override fun takeFail(result: TResult?, msg: String) {}

    /**
     * Sends the words as a JSON array of strings, e.g. two words A and B become ["A","B"],
     * together with the picked result and fromType.
     */
    override fun takeSuccess(result: TResult) {
        val wordList = ArrayList<String>().apply {
            words?.forEach {
                add(it.word)
            }
        }
        val wordsStr = Gson().toJson(wordList)
        viewModel.uploadUserPicture2(this, result, fromType, wordsStr)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1021 is the request code used in navigateToResult; OK restarts practice from the first
        // word, cancel closes this screen, and other codes do nothing.
        if (requestCode == 1021) {
            when (resultCode) {
                Activity.RESULT_OK -> reset()
                Activity.RESULT_CANCELED -> finish()
            }
        }
    }

    private fun initViewModel() {
        // The provider returns the same view model across recreation, so words and ids are set
        // again on every create.
        viewModel = ViewModelProvider(this).get(PractiseDetailViewModel::class.java).apply {
            setWords(this@PractiseDetailActivity.words ?: arrayListOf())
            taskId = this@PractiseDetailActivity.taskId
            contentId = this@PractiseDetailActivity.contentId
            // updateWord hides the search icon first; it only reappears once the view model
            // publishes a non-null word.
            wordLiveData.observe(this@PractiseDetailActivity) { word ->
                findViewById<ImageView>(R.id.practise_detail_search_iv)?.visibility = if (word == null) View.INVISIBLE else View.VISIBLE
            }
            resultLiveData.observe(this@PractiseDetailActivity) { data ->
                data?.run { navigateToResult(this) }
            }
        }
        bindViewModel(viewModel)
    }

    private fun initListeners() {
        // Opens the dictionary for the view model's current word, and does nothing while it is
        // null.
        findViewById<ImageView>(R.id.practise_detail_search_iv)?.setClickListener {
            viewModel.wordLiveData.value?.run {
                NewDictionaryDetailActivity.launch(this@PractiseDetailActivity, this)
            }
        }
        // At position 0 this gives -1, which showCurrentPage clamps back to 0; the button is
        // hidden there anyway.
        findViewById<ImageView>(R.id.practise_detail_pre_iv)?.setOnClickListener {
            currentPosition -= 1
            showCurrentPage()
        }
        // Hidden on the last word by showCurrentPage, so normally the index stays within the list.
        findViewById<ImageView>(R.id.practise_detail_next_iv)?.setOnClickListener {
            currentPosition += 1
            showCurrentPage()
        }
        // The same tap plays, pauses, resumes or hides the current word's media, depending on the
        // state handled in updateMedia.
        findViewById<ImageView>(R.id.practise_detail_play_iv)?.setClickListener {
            hideVideoGuide()
            words?.run { updateMedia(get(currentPosition)) }
        }
        findViewById<ConstraintLayout>(R.id.practise_detail_bottom_cl)?.setClickListener {
            capturePicture()
        }
        // updateFullScreen reads isFullScreen as the state before the tap, which is why the flag
        // is flipped only after the call.
        findViewById<ImageView>(R.id.full_screen_iv)?.setClickListener {
            updateFullScreen()
            isFullScreen = !isFullScreen
        }
        // Setting the flag to true makes updateFullScreen take the restore branch, and the flag
        // then records normal size.
        findViewById<ImageView>(R.id.practise_detail_full_back_iv)?.setClickListener {
            isFullScreen = true
            updateFullScreen()
            isFullScreen = false
        }
        showCurrentPage()
    }

    private fun loadTypeface(context: Context?) {
        context?.run {
            typeface = Typeface.createFromAsset(this.assets, "font/GB2312.ttf")
        }
    }

    private fun navigateToResult(data: PractiseResultBean.Data) {
        // Posts the update event before the result screen opens.
        EventBus.getDefault().post(PractiseUpdateEvent(true))
        // Adds the open span to stored seconds, e.g. 120 stored plus 45 500 ms since resumeTime
        // gives 165.
        val totalLearnedSeconds = learnedSeconds + (SystemClock.elapsedRealtime() - resumeTime) / 1000
        startActivityForResult(PractiseResultActivity.createIntent(this, data, totalLearnedSeconds.toInt()), 1021)
    }

    private fun pickImage(compressConfig: CompressConfig, imageUri: Uri) {
        // Compression and camera capture into imageUri only start in onGranted, after both
        // permissions are granted.
        requestPermissions(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), "为了您更好的学习，${AppLike.getInstance().getAppName()}\"上传图片\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄照片或者选取本地照片。", onGranted = {
            getPhotoPicker().onEnableCompress(compressConfig, true)
            getPhotoPicker().onPickFromCapture(imageUri)
        })
    }

    private fun updateWord(word: UserPractiseInfoBean.Word?) {
        // The loading bar is hidden even for a null word, which otherwise leaves the page
        // unchanged.
        findViewById<ProgressBar>(R.id.practise_loading_pb)?.visibility = View.GONE
        if (word != null) {
            findViewById<ImageView>(R.id.practise_detail_search_iv)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.practise_detail_word_tv)?.text = word.word
            // Applied only when loadTypeface has set it; otherwise the view keeps its current
            // font.
            typeface?.run { findViewById<TextView>(R.id.practise_detail_word_tv)?.typeface = this }
            findViewById<TextView>(R.id.practise_detail_title_tv)?.text = word.suggestion
            // Starts the lookup whose result feeds wordLiveData and so the search icon.
            viewModel.searchWord(word.word)
        }
    }

    /**
     * Toggles the GIF or video of [word]; with no word or [stop] set, playback is stopped
     * and the word is shown again.
     */
    private fun updateMedia(word: UserPractiseInfoBean.Word?, stop: Boolean = false) {
        if (!stop && word != null) {
            // Words without a video show their GIF instead
            if (word.video.isNullOrEmpty()) {
                // Here isPaused true means the GIF is not shown, so this tap shows it; the else
                // branch hides it.
                if (isPaused) {
                    findViewById<ConstraintLayout>(R.id.practise_detail_player_cl)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.practise_detail_gif_iv).visibility = View.VISIBLE
                    // Both memory and disk caching are off, so the GIF is fetched again each time
                    // it is shown.
                    val glideOption = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    Glide.with(this).asGif().load(word.gif).apply(glideOption).into(findViewById<ImageView>(R.id.practise_detail_gif_iv))
                    findViewById<ConstraintLayout>(R.id.word_cl)?.visibility = View.INVISIBLE
                    isPaused = false
                    updatePlayButton(isPaused)
                } else {
                    findViewById<ImageView>(R.id.practise_detail_gif_iv).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.word_cl)?.visibility = View.VISIBLE
                    isPaused = true
                    // Loading an empty string into the same view replaces the running GIF request,
                    // so the animation no longer draws there.
                    Glide.with(this).asGif().load("").into(findViewById<ImageView>(R.id.practise_detail_gif_iv))
                    updatePlayButton(isPaused)
                }
                return
            }
            // When isPlaying() is true, a tap calls pause() and shows the play state. isPaused stays
            // false, so the next tap goes through start() and keeps the same source.
            if (findViewById<VideoView>(R.id.practise_detail_player).isPlaying()) {
                findViewById<VideoView>(R.id.practise_detail_player).pause()
                updatePlayButton(true)
                return
            }
            // Playback was paused but not finished, so the loaded source is resumed.
            if (!isPaused) {
                findViewById<VideoView>(R.id.practise_detail_player).start()
                updatePlayButton(false)
            } else {
                findViewById<VideoView>(R.id.practise_detail_player)?.run {
                    setVideoURI(Uri.parse(word.video), Uri.parse(word.video), 1)
                    start()
                    isPaused = false
                    this@PractiseDetailActivity.findViewById<ImageView>(R.id.full_screen_iv)?.visibility = View.VISIBLE
                    isFullScreen = false
                    this@PractiseDetailActivity.findViewById<ConstraintLayout>(R.id.practise_detail_player_cl).visibility = View.VISIBLE
                    // Until the player is prepared the loader shows and the player stays
                    // invisible; onPrepared swaps them and hides the word.
                    this@PractiseDetailActivity.findViewById<ProgressBar>(R.id.practise_loading_pb)?.visibility = View.VISIBLE
                    this@PractiseDetailActivity.findViewById<VideoView>(R.id.practise_detail_player)?.visibility = View.INVISIBLE
                    setOnPreparedListener(object : OnPreparedListener {
                        override fun onPreparing() {

                        }

                        override fun onPrepared() {
                            this@PractiseDetailActivity.findViewById<VideoView>(R.id.practise_detail_player).setScaleType(ScaleType.CENTER_CROP)
                            this@PractiseDetailActivity.findViewById<ConstraintLayout>(R.id.word_cl)?.visibility = View.INVISIBLE
                            this@PractiseDetailActivity.findViewById<VideoView>(R.id.practise_detail_player)?.visibility = View.VISIBLE
                            this@PractiseDetailActivity.findViewById<ProgressBar>(R.id.practise_loading_pb)?.visibility = View.GONE
                        }
                    })
                    // The pause icon shows at once, before preparation finishes.
                    updatePlayButton(false)
                    setOnCompletionListener(object : OnCompletionListener {
                        override fun onCompletion() {
                            // Setting isPaused to true after completion means the next tap sets
                            // the URI again rather than calling start().
                            isPaused = true
                            // On completion the player area is hidden and the word view comes
                            // back.
                            this@PractiseDetailActivity.findViewById<ConstraintLayout>(R.id.practise_detail_player_cl)?.visibility = View.GONE
                            this@PractiseDetailActivity.findViewById<VideoView>(R.id.practise_detail_player)?.visibility = View.GONE
                            updatePlayButton(true)
                            isFullScreen = false
                            this@PractiseDetailActivity.findViewById<ConstraintLayout>(R.id.word_cl)?.visibility = View.VISIBLE
                        }
                    })
                }
            }
            return
        }
        // This runs when no word is given or stop is true. It always returns to the word
        // view with playback stopped.
        findViewById<VideoView>(R.id.practise_detail_player).stopPlayback()
        findViewById<ConstraintLayout>(R.id.practise_detail_player_cl)?.visibility = View.GONE
        findViewById<ImageView>(R.id.practise_detail_gif_iv)?.visibility = View.GONE
        findViewById<VideoView>(R.id.practise_detail_player)?.visibility = View.GONE
        // With isPaused true, the next play tap loads the source again instead of resuming.
        isPaused = true
        updatePlayButton(isPaused)
        findViewById<ConstraintLayout>(R.id.word_cl)?.visibility = View.VISIBLE
    }

    private fun showCurrentPage() {
        // A null list passes this check; the size checks below treat it as 0.
        if (words?.isEmpty() == true) {
            return
        }
        if (currentPosition < 0) {
            currentPosition = 0
        }
        // Media is stopped before any page change, even when the index then turns out to be past
        // the end.
        updateMedia(null, true)
        if (currentPosition >= (words?.size ?: 0)) return
        updateWord(words?.get(currentPosition))
        updateCounter()
        // Restarts the guide timer for the new page.
        showVideoGuide()
        // For example, 3 words at position 2: previous is visible, and next is hidden since 3 >=
        // 3.
        findViewById<ImageView>(R.id.practise_detail_pre_iv)?.visibility = if (currentPosition <= 0) View.INVISIBLE else View.VISIBLE
        findViewById<ImageView>(R.id.practise_detail_next_iv)?.visibility = if (currentPosition + 1 >= (words?.size ?: 0)) View.INVISIBLE else View.VISIBLE
    }

    private fun capturePicture() {
        // A timestamped name under temp in app storage gives each capture a new file.
        val imageFile = File(AppStorage.rootDir(), "/temp/${System.currentTimeMillis()}.jpg")
        if (!imageFile.parentFile.exists()) imageFile.parentFile.mkdirs()
        val imageUri = Uri.fromFile(imageFile)
        val compressConfig = CompressConfig.ofDefaultConfig()
        // The permission request runs in the subscriber on the schedulers set by applySchedulers,
        // and the subscription is registered through addDisposable.
        Observable.just(true).applySchedulers()
                .subscribe {
                    pickImage(compressConfig, imageUri)
                }
                .apply { addDisposable(this) }
    }

    private fun updateCounter() {
        // The counter is 1-based, e.g. position 1 of 5 words gives "2/5", and current is capped at
        // total.
        var current = currentPosition + 1
        val total = words?.size ?: 0
        if (current > total) current = total
        val counterText = "$current/$total"
        val spannableString = counterText.toSpannable()
        // The span covers the digits of current, so "10" styles two characters in blue, size 18
        // and bold.
        spannableString.setForegroundColor("#3BA1FF", 0, current.toString().length)
        spannableString.setAbsoluteSize(18, 0, current.toString().length)
        spannableString.setBold(0, current.toString().length)
        setRightTv(spannableString)
    }

    private fun updateFullScreen() {
        findViewById<ConstraintLayout>(R.id.practise_detail_player_cl)?.run {
            var width = 0
            var height = 0
            // true shrinks the container to size 0 (match-constraint in ConstraintLayout) with a
            // transparent background; false stretches it to MATCH_PARENT on black.
            if (isFullScreen) {
                this@PractiseDetailActivity.findViewById<ImageView>(R.id.full_screen_iv)?.visibility = View.VISIBLE
                this@PractiseDetailActivity.findViewById<ImageView>(R.id.practise_detail_full_back_iv)?.visibility = View.GONE
                this.setBackgroundColor(Color.parseColor("#00000000"))
            } else {
                this@PractiseDetailActivity.findViewById<ImageView>(R.id.full_screen_iv)?.visibility = View.GONE
                this@PractiseDetailActivity.findViewById<ImageView>(R.id.practise_detail_full_back_iv)?.visibility = View.VISIBLE
                this.setBackgroundColor(Color.parseColor("#000000"))
                width = ConstraintLayout.LayoutParams.MATCH_PARENT
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
            // Writes the sizes into the existing ConstraintLayout params and assigns them back so
            // the new size is applied.
            layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                this.width = width
                this.height = height
            }
            // Asks the parent to lay out again so the new size takes effect.
            parent?.requestLayout()
        }
    }

    // Shows the play guide three seconds after a word is displayed
    private fun showVideoGuide() {
        // Cancels an earlier timer first, so only one delayed show is pending.
        hideVideoGuide()
        guideRunnable = Runnable {
            findViewById<ImageView>(R.id.practise_detail_video_guide_iv).run {
                visibility = View.VISIBLE
            }
        }
        // The guide appears 3000 ms later unless hideVideoGuide cancels it.
        findViewById<ImageView>(R.id.practise_detail_video_guide_iv)?.postDelayed(guideRunnable, 3000)
    }

    private fun hideVideoGuide() {
        guideRunnable?.run {
            findViewById<ImageView>(R.id.practise_detail_video_guide_iv)?.removeCallbacks(this)
        }
        // Hides the guide at once as well as cancelling it, so a guide already shown also goes
        // away.
        findViewById<ImageView>(R.id.practise_detail_video_guide_iv)?.visibility = View.GONE
    }


    private fun updatePlayButton(paused: Boolean) {
        if (paused) {
            // Paused shows the play icon and its label; playing shows the pause icon.
            findViewById<ImageView>(R.id.practise_detail_play_iv).setBackgroundResource(com.belvatia.xxb.literacy.R.mipmap.practise_detail_play_ic)
            findViewById<TextView>(R.id.practise_detail_play_tv).text = "点击开始播放"
        } else {
            findViewById<ImageView>(R.id.practise_detail_play_iv).setBackgroundResource(com.belvatia.xxb.literacy.R.mipmap.practise_detail_pause_ic)
            findViewById<TextView>(R.id.practise_detail_play_tv).text = "点击暂停播放"
        }
    }

    /**
     * Called after the result screen returns OK; it clears the stored seconds and goes back to the
     * first word with media stopped.
     */
    private fun reset() {
        currentPosition = 0
        learnedSeconds = 0
        updateMedia(null, true)
        showCurrentPage()
    }
}
