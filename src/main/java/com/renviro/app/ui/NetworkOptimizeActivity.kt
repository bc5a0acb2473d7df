package com.renviro.app.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.renviro.browser.R
import unnamed.BaseActivity
import unnamed.FragmentState

/**
 * Network optimisation: tab 0 the VPN lines (ProbeListFragment), tab 1 the secure-DNS servers
 * (SecureDnsFragment), each probed and picked there. The "tab" extra chooses the first tab shown.
 * The tab fragments are made by class name through the fragment factory, so a tab stays empty
 * while its fragment is not in the build. The menu's "measure again" re-probes the tab shown.
 */
class NetworkOptimizeActivity : BaseActivity() {
    /** The tab shown: 0 VPN lines, 1 secure DNS. */
    var currentTab = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_optimize)
        val tabs = findViewById<TabLayout>(R.id.tabs_network)
        tabs.addTab(tabs.newTab().setText(R.string.sheets_network_tab_lines))
        tabs.addTab(tabs.newTab().setText(R.string.sheets_network_tab_dns))
        currentTab = (savedInstanceState?.getInt(EXTRA_TAB) ?: intent.getIntExtra(EXTRA_TAB, 0)).coerceIn(0, 1)
        tabs.getTabAt(currentTab)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // After a re-creation the fragment manager restores the tab's fragment itself.
        if (savedInstanceState == null) showTab(currentTab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_TAB, currentTab)
    }

    /** "Measure again" for the tab shown; off while that tab is measuring. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_PROBE, Menu.NONE, R.string.sheets_dns_probe)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(MENU_PROBE)?.isEnabled = currentFragment()?.probing != true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_PROBE) return super.onOptionsItemSelected(item)
        currentFragment()?.probeAgain()
        return true
    }

    private fun currentFragment() = supportFragmentManager.findFragmentById(R.id.network_content) as? FragmentState

    private fun showTab(index: Int) {
        currentTab = index
        invalidateOptionsMenu()
        val fragment = try {
            supportFragmentManager.fragmentFactory.instantiate(classLoader, TAB_FRAGMENTS[index])
        } catch (e: Fragment.InstantiationException) {
            null
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment != null) {
            transaction.replace(R.id.network_content, fragment)
        } else {
            supportFragmentManager.findFragmentById(R.id.network_content)?.let { transaction.remove(it) }
        }
        transaction.commit()
    }

    companion object {
        @JvmField val stableFlags = 0
        private const val EXTRA_TAB = "tab"
        private const val MENU_PROBE = 1
        private val TAB_FRAGMENTS = arrayOf("unnamed.ProbeListFragment", "unnamed.SecureDnsFragment")
    }
}
