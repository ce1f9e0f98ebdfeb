/*
 * A read-only reference list of LetterDistribution.entries, one row per entry in table order. Each
 * row shows a tile-styled face box, its points and how many the bag starts with. Nothing reads the
 * live game, so the counts are the full set, not what is left in a bag. LazyColumn composes only
 * the rows on screen, under a top bar whose back button calls onBack.
 */
package com.example.naijawords.ui.reference

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.LetterDistribution

/** Every letter of the tile set with its points and how many of it the bag holds. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TileValuesScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizationManager.translate("tile_values")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description is a fixed string, not a translation key.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keyless items, so rows are identified by position. The table lists A to Z with the
            // blank last.
            items(LetterDistribution.entries) { e ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // A fixed 40dp face with its own colour and DarkGray text, independent of the
                    // theme colours.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(Color(0xFFFFE082), RoundedCornerShape(6.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The blank shows as a star, as on the rack.
                        Text(if (e.letter == '*') "★" else e.letter.toString(), color = Color.DarkGray, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    }
                    // A fixed 16dp gap between the face and the points.
                    Spacer(Modifier.size(16.dp))
                    // weight(1f) takes the leftover width, pushing the count to the right edge.
                    // Example: the Q row reads 10 pts, × 1.
                    Text("${e.points} pts", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // The count is the bag's starting amount from the table, e.g. × 12 for E.
                    Text("× ${e.count}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
