/*
 * Shared base for activities; its onCreate adds nothing beyond AppCompatActivity's.
 */
package ralretia.tech.pinit.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
