/*
 * Shows the changelog pages that ChangelogModel builds in a swipeable pager, with its own bottom
 * bar of rate pill, page dots and next/OK button. The activity owns the callbacks: onUpgrade opens
 * GoProActivity, rate opens the store listing, and close records the version as seen and finishes.
 * ChangelogScreen receives only plain values and lambdas, so it holds no activity reference and
 * keeps just the pager state and a coroutine scope.
 */
package com.welmerel.bizcal.ui.changelog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.GoProActivity
import com.welmerel.bizcal.ui.changelog.components.RateUsPill
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailContent
import com.welmerel.bizcal.ui.changelog.model.ChangelogMainContent
import com.welmerel.bizcal.ui.changelog.model.ChangelogModel
import com.welmerel.bizcal.ui.changelog.model.ChangelogProContent
import com.welmerel.bizcal.ui.changelog.pages.ChangelogDetailPage
import com.welmerel.bizcal.ui.changelog.pages.ChangelogMainPage
import com.welmerel.bizcal.ui.changelog.pages.ChangelogProPage
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientMid
import com.welmerel.bizcal.ui.compose.spacetheme.ThemeSpace
import com.welmerel.bizcal.util.StoreUtil
import kotlinx.coroutines.launch

/**
 * The what's-new screen after an update: the main page, the detail pages of the new features and,
 * for users without pro, the go-pro page, swiped through in a pager. Leaving it (close button or
 * back) marks this version's changelog as seen.
 */
class ChangelogActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun getLaunchIntent(context: Context): Intent = Intent(context, ChangelogActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once with this Activity as its context, outside setContent, so recomposition
        // reuses the same model instead of rebuilding the page list.
        val model = ChangelogModel.create(this)
        // Enabled from the start and bound to this activity's lifecycle, so system back runs close
        // and records the version exactly like the OK button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = close()
        })
        setContent {
            // darkTheme is fixed to false, so the pages use the light Space palette whatever the
            // system setting.
            ThemeSpace(darkTheme = false) {
                ChangelogScreen(
                    model = model,
                    showRateUs = StoreUtil.showRateUsDialog(),
                    onUpgrade = { startActivity(GoProActivity.getLaunchIntent(this)) },
                    onRate = ::rate,
                    onClose = ::close,
                )
            }
        }
    }

    /**
     * Marking comes before finish so the version is stored even as the activity goes away;
     * RESULT_OK tells a caller that started it for a result that it closed normally.
     */
    private fun close() {
        ChangelogUtil.markCurrentVersionAsSeen(this)
        setResult(RESULT_OK)
        finish()
    }

    private fun rate() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToStore()))
        // NEW_TASK opens the store in its own task instead of stacking it onto the changelog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app can open the link, the exception is swallowed and the tap does nothing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no store or browser on the device
        }
    }
}

/**
 * The pager of all pages with the controls along the bottom: the rate-us pill on the main page,
 * the page dots and next (close on the last page).
 */
@Composable
fun ChangelogScreen(
    model: ChangelogModel,
    showRateUs: Boolean,
    onUpgrade: () -> Unit,
    onRate: () -> Unit,
    onClose: () -> Unit,
) {
    // The main page is always index 0 and the further pages follow in the model's order; an
    // element of any other type matches no branch below and draws an empty page.
    val pages: List<Any> = listOf<Any>(model.mainPage) + model.furtherPages
    val pagerState = rememberPagerState { pages.size }
    // animateScrollToPage suspends, so the next button has to launch it in this scope rather than
    // call it from onClick.
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize()) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { index ->
            when (val page = pages[index]) {
                is ChangelogMainContent -> ChangelogMainPage(page, onUpgrade)
                is ChangelogDetailContent -> ChangelogDetailPage(page, onUpgrade)
                is ChangelogProContent -> ChangelogProPage(page)
            }
        }

        val current = pagerState.currentPage
        // Reading currentPage here recomposes the bar on every page change; with three pages only
        // index 2 counts as last, and with only the main page the first tap already closes.
        val last = current >= pages.size - 1
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both side boxes take weight 1, so the dots stay centred whether or not the pill
            // shows.
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                if (showRateUs && current == 0) {
                    RateUsPill(onRate = onRate)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One dot per page; the current one takes the accent colour and the rest a
                // translucent black.
                for (i in pages.indices) {
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (i == current) SpaceGradientMid else Color(0x33000000)),
                    )
                }
            }
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                TextButton(
                    onClick = {
                        if (last) onClose() else scope.launch { pagerState.animateScrollToPage(current + 1) }
                    },
                ) {
                    Text(stringResource(if (last) R.string.ok else R.string.next), color = SpaceGradientMid)
                }
            }
        }
    }
}
