/*
 * Shows a paged list of transactions that can be filtered by type, styled from a theme picked by a
 * global config stored in shared preferences. onCreateView builds the view model through the
 * nested factory. When config JSON is stored, it also parses it and applies the theme, which sets
 * the `theme` and `globalConfig` fields that the spinner and list adapter read later.
 * onViewCreated then wires the scroll listener, the spinner and the LiveData observers. The
 * observers copy the view model's loading and last-page flags into fields that the scroll listener
 * reads, and hand each emitted list to updateList.
 */
package com.sysalin.ui.fragments

import adapters.TransactionAdapter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sysalin.R
import com.sysalin.ui.activities.MainActivity
import databinding.FragmentTransactionBinding
import json.JsonParser
import models.GlobalConfig
import models.TransactionsEntity
import repository.TransactionRepository
import utils.PaginationScrollListener
import utils.PrefsHelper
import utils.Theme
import utils.ThemeProvider
import utils.UiSizes
import viewmodel.TransactionViewModel
import java.util.Locale

class TransactionFragment : Fragment() {

    /**
     * Nullable so onDestroyView can drop the view tree; each onCreateView inflates and assigns a
     * new one.
     */
    private var binding: FragmentTransactionBinding? = null
    private lateinit var viewModel: TransactionViewModel
    private lateinit var preferences: SharedPreferences

    /**
     * Both stay null unless stored config JSON is non-empty, and updateList dereferences both with
     * !! whenever it builds an adapter.
     */
    private var globalConfig: GlobalConfig? = null
    private var theme: Theme? = null

    /**
     * Local copies of the view model's LiveData flags, written only by observeViewModel and read
     * by PaginationListener.
     */
    private var isLoading = false
    private var isLastPage = false

    // ---------------------------------------------------------
    // VIEW BINDING
    // ---------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The cast requires the host to be MainActivity; any other host makes it throw
        // ClassCastException.
        preferences = PrefsHelper.getPreferences(context as MainActivity, "MONLIX_SHARED_PREFERENCES")

        binding = FragmentTransactionBinding.inflate(inflater, container, false)
        // Lets binding expressions in the layout observe LiveData only while this fragment's view
        // exists.
        binding!!.lifecycleOwner = viewLifecycleOwner

        val repository = PrefsHelper.createRepository(preferences)
        val factory = ViewModelFactory(repository, this)
        // Scoped to the fragment, so the same view model is returned when the view is recreated
        // while the fragment lives.
        viewModel = ViewModelProvider(this, factory)[TransactionViewModel::class.java]
        binding!!.viewModel = viewModel

        // The empty-string default means nothing is stored; in that case config and theme remain
        // null.
        val configJson = preferences.getString("MONLIX_APP_GLOBAL_CONFIG", "")
        if (configJson != "") {
            loadGlobalConfig()
            applyTheme()
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setupRecyclerView()
        setupSpinner()
        observeViewModel()
    }

    // ---------------------------------------------------------
    // RECYCLER VIEW SETUP
    // ---------------------------------------------------------

    private fun setupRecyclerView() {
        context?.resources?.let {
            val itemDecoration = UiSizes.SpacingItemDecoration(it.getDimensionPixelSize(R.dimen.item_spacing))
            binding?.recyclerView?.addItemDecoration(itemDecoration)
        }

        // The layout must already give the RecyclerView a LinearLayoutManager, because
        // PaginationListener casts it to one.
        binding?.recyclerView?.addOnScrollListener(PaginationListener(binding!!.recyclerView.layoutManager!!))
    }

    // ---------------------------------------------------------
    // RECYCLER VIEW LOADMORE ACTION
    // ---------------------------------------------------------

    /**
     * Pagination listener that loads the next page while scrolling.
     */
    private inner class PaginationListener(layoutManager: RecyclerView.LayoutManager) :
        PaginationScrollListener(layoutManager as LinearLayoutManager) {

        override fun isLoading(): Boolean {
            return this@TransactionFragment.isLoading
        }

        override fun isLastPage(): Boolean {
            return this@TransactionFragment.isLastPage
        }

        /**
         * Called by the base scroll listener; the two flags above change only when the view model
         * emits new loading or last-page values.
         */
        override fun loadMore() {
            viewModel.loadNextPage()
        }
    }

    // ---------------------------------------------------------
    // TRANSACTION TYPE SPINNER
    // ---------------------------------------------------------

    private fun setupSpinner() {
        // Uses the theme set by applyTheme in onCreateView; with no stored global config, theme
        // stays null and the platform's spinner item is used.
        binding?.spinner?.adapter = ArrayAdapter(requireContext(), theme?.spinner?.layoutRes ?: android.R.layout.simple_spinner_item, ThemeProvider.spinnerItems())

        binding?.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                // The item's string form becomes the filter, and updateList compares it with "0".
                val selected = parent.getItemAtPosition(position).toString()
                // Paging is reset before the filter changes, so the next load starts from the
                // first page of the new filter.
                viewModel.resetPaging()
                viewModel.setFilter(selected)
                viewModel.loadTransactions()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // ---------------------------------------------------------
    // TRANSACTION LIST OBSERVER
    // ---------------------------------------------------------

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so these observers are removed with the view and added again
        // for each new view.
        viewModel.getTransactions().observe(viewLifecycleOwner) { list ->
            updateList(list)
        }

        viewModel.getLastPage().observe(viewLifecycleOwner) { lastPage ->
            this.isLastPage = lastPage
        }

        viewModel.getLoading().observe(viewLifecycleOwner) { loading ->
            this.isLoading = loading
        }
    }

    // ---------------------------------------------------------
    // LOAD TRANSACTION LIST
    // ---------------------------------------------------------

    private fun updateList(list: ArrayList<TransactionsEntity>) {

        // Filter "0" rebuilds the adapter; any other value reuses it and only swaps its items. A new
        // view, which has no adapter yet, gets one built whatever the filter.
        if (viewModel.getSelectedFilter().value != "0" && binding?.recyclerView?.adapter != null) {

            (binding?.recyclerView?.adapter as TransactionAdapter).setItems(list)
            return
        }

        // Building a new adapter requires applyTheme to have run with a stored config; otherwise
        // the !! on theme or globalConfig throws.
        binding?.recyclerView?.adapter = TransactionAdapter(list, theme!!, globalConfig!!)

    }

    // ---------------------------------------------------------
    // UI STYLING
    // ---------------------------------------------------------

    private fun loadGlobalConfig() {
        // Reads the same key that onCreateView checked; the parsed object replaces any earlier
        // globalConfig.
        val json = preferences.getString("MONLIX_APP_GLOBAL_CONFIG", "")
        globalConfig = JsonParser().fromJson(
            json,
            GlobalConfig::class.java
        )
    }

    private fun applyTheme() {

        // With no parsed config, nothing is styled and theme stays null.
        val config = globalConfig ?: return

        // themeKey must be a key of ThemeProvider.themes(); a missing key makes the !! throw
        // NullPointerException.
        theme = ThemeProvider.themes()[config.themeKey]!!

        // Main background
        binding?.let { views ->
            Glide.with(this)
                .load(context
                    ?.let { ContextCompat.getDrawable(it, theme!!.backgroundRes) })
                .into(views.typeIcon)
        }

        // Card icon
        binding?.let { views ->
            Glide.with(this)
                .load(ContextCompat.getDrawable(requireContext(), theme!!.card.imageRes))
                .into(views.cardIcon)
        }

        // Card background
        binding!!.cardLayout.background = ContextCompat.getDrawable(requireContext(), theme!!.card.backgroundRes)
        // The card layout's own gravity is set, which positions its children inside the card.
        binding!!.cardLayout.gravity = theme!!.card.gravity

        // Title
        binding!!.titleText.typeface = ResourcesCompat.getFont(requireContext(), theme!!.card.titleFont)
        // UiSizes.textSize converts the theme's size value using these resources before it is
        // assigned.
        binding!!.titleText.textSize = UiSizes.textSize(resources, theme!!.card.titleSize)
        binding!!.titleText.setTextColor(ContextCompat.getColor(requireContext(), theme!!.card.titleColor))
        if (theme!!.card.allCaps) {
            // Uppercases whatever title text the view holds when applyTheme runs; Locale.ROOT
            // keeps the result independent of the device language.
            binding!!.titleText.text = binding!!.titleText.text.toString().uppercase(Locale.ROOT)
        }
        // Subtitle
        binding!!.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), theme!!.card.subtitleColor))
        binding!!.subtitleText.typeface = ResourcesCompat.getFont(requireContext(), theme!!.card.subtitleFont)

        // Amount and date text
        binding!!.amountText.typeface = ResourcesCompat.getFont(requireContext(), theme!!.text.font)
        binding!!.amountText.textSize = UiSizes.textSize(resources, theme!!.text.size)
        binding!!.amountText.setTextColor(ContextCompat.getColor(requireContext(), theme!!.text.color))

        binding!!.dateText.typeface = ResourcesCompat.getFont(requireContext(), theme!!.text.dateFont)
        binding!!.dateText.textSize = UiSizes.textSize(resources, theme!!.text.dateSize)
        binding!!.dateText.setTextColor(ContextCompat.getColor(requireContext(), theme!!.text.dateColor))

        // Spinner
        binding!!.spinner.setPopupBackgroundDrawable(
            ContextCompat.getDrawable(binding!!.spinner.context, theme!!.spinner.popupBackground))
        // Uses the avatar view's own context for both Glide and the drawable lookup, unlike the
        // earlier images, which use the fragment.
        Glide.with(binding!!.avatarImage.context)
            .load(ContextCompat.getDrawable(binding!!.avatarImage.context, theme!!.spinner.iconRes)).into(binding!!.avatarImage)

        // Footer
        binding!!.footerTitle.typeface = ResourcesCompat.getFont(requireContext(), theme!!.footer.font)
        binding!!.footerTitle.setTextColor(ContextCompat.getColor(requireContext(), theme!!.footer.color))

        // Footer secondary text
        binding!!.footerText.typeface = ResourcesCompat.getFont(requireContext(), theme!!.footer.secondaryFont)
        binding!!.footerText.setTextColor(ContextCompat.getColor(requireContext(), theme!!.footer.secondaryColor))

        // Divider
        if (theme!!.footer.dividerColor != null) {
            // Divider color, divider height and amount padding are optional theme values, each
            // applied only when non-null; otherwise the layout's own values remain.
            binding!!.divider.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    theme!!.footer.dividerColor!!
                )
            )
        }
        if (theme!!.footer.dividerHeight != null) {
            (binding!!.divider.layoutParams as LinearLayout.LayoutParams).apply {
                height = resources.getDimensionPixelSize(theme!!.footer.dividerHeight!!)
                binding!!.divider.layoutParams = this
            }
        }
        if (theme!!.text.paddingTop != null) {
            // Only the top padding comes from the theme; left, right and bottom are set to 0.
            binding!!.amountText.setPadding(0,resources.getDimensionPixelSize(theme!!.text.paddingTop!!),0,0)
        }
    }

    /**
     * Supplies the repository and the host activity's application to TransactionViewModel;
     * requireActivity runs only when ViewModelProvider first asks for the model.
     */
    class ViewModelFactory(
        private val repository: TransactionRepository,
        private val fragment: TransactionFragment
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any requested class receives a TransactionViewModel, which matches the single
            // request made in onCreateView.
            @Suppress("UNCHECKED_CAST")
            return TransactionViewModel(
                repository,
                fragment.requireActivity().application
            ) as T
        }
    }
}
