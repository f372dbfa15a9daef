/*
 * Brings locally stored product, colour, filter and video data up to date with a web service. It
 * first fetches a version feed, which maps a section key to that section's entry versions. It then
 * walks the fixed list of section handlers one at a time. For each section it downloads every
 * entry whose stored version is outdated, parses the JSON, hands the result to the matching
 * repository on a single processing thread and records the new version. Only when every outdated
 * entry of a section has been stored does it move to the next section. Progress and completion are
 * posted on the main thread bus, and any failure ends the run with a finished event.
 */
package com.norsazo.cooper.dataupdate;

import android.util.Log;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.infrastructure.MainThreadBus;
import com.norsazo.cooper.infrastructure.ProductAvailabilityParser;
import com.norsazo.cooper.infrastructure.ProductCategoryParser;
import com.norsazo.cooper.infrastructure.ProductsDatabase;
import com.norsazo.cooper.infrastructure.VideoParser;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.video.VimeoVideoRepository;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.Product;
import com.norsazo.product.ProductAvailability;
import com.norsazo.product.ProductParser;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DataUpdateController {
	private static final String TAG = "DataUpdateController";

	private final DataVersionLoader dataVersionLoader;
	private final ColourDataRepository colourDataRepo;
	private final ProductRepository productRepository;
	private final ProductFiltersRepository productFilterRepository;
	private final ProductFiltersRepository surfaceWizardRepository;
	private final DataVersionRepository currentVersions;
	private final MainThreadBus bus;
	private final WebClient webClient;
	private final ProductParser productParser;
	/**
	 * Version feed received in startUpdatingData; the outer key is a section key such as
	 * "Products" and the inner map holds that section's entry versions. It is filled once and then
	 * read as the sections are walked.
	 */
	private final ConcurrentMap<String, ConcurrentMap<String, DataVersionLoader.DataVersion>> webServiceVersions;
	private final VimeoVideoRepository vimeoVideoRepository;
	
	
	/**
	 * Each handler pairs a feed key with a parse call and a store call. The parser fields they use
	 * are declared further down, but they are only read when a handler method runs, which is after
	 * construction.
	 */
	private final SectionHandler<List<Product>> productSectionHandler = new SectionHandler<List<Product>>() {

		@Override
		public List<Product> backgroundReadFromJson(JsonReader reader) throws IOException {
			return productParser.readProductsArray(reader);
		}

		@Override
		public void updateFromObject(String language, List<Product> result) {
			// Products missing from this result are removed before inserting, so each received
			// list is treated as the complete product set of its language.
			productRepository.removeAllProductsNotIn(language, result);

			for (final Product product : result) {
				productRepository.insertOrUpdateProduct(language, product);
			}
		}

		@Override
		public String getKey() {
			return "Products";
		}
	};

	private final SectionHandler<ProductAvailability> productAvailabilitySectionHandler = new SectionHandler<ProductAvailability>() {

		@Override
		public ProductAvailability backgroundReadFromJson(JsonReader reader) throws IOException {
			return productAvailabilityParser.readProductAvailability(reader);
		}

		@Override
		public void updateFromObject(String language, ProductAvailability result) {
			Log.d(TAG, "Updating product availability with: " + result);
			productRepository.updateProductAvailability(result);
		}

		@Override
		public String getKey() {
			return "ProductAvailabilityGroups";
		}
	};

	
	private final SectionHandler<CategoryEntry> productCategoriesSectionHandler = new SectionHandler<CategoryEntry>() {

		@Override
		public CategoryEntry backgroundReadFromJson(JsonReader reader) throws IOException {
			return categoryParser.readProductCategories(reader);
		}

		@Override
		public void updateFromObject(String language, CategoryEntry result) {
			Log.d(TAG, "Updating product categories with: " + result);
			productRepository.updateProductCategories(language, result);
		}

		@Override
		public String getKey() {
			return "ProductCategories";
		}
	};
	
	private final SectionHandler<CategoryEntry> productFiltersSectionHandler = new SectionHandler<CategoryEntry>() {

		@Override
		public CategoryEntry backgroundReadFromJson(JsonReader reader) throws IOException {
			return categoryParser.readProductCategories(reader);
		}

		@Override
		public void updateFromObject(String language, CategoryEntry result) {			
			productFilterRepository.updateProductFilters(language, result);
		}

		@Override
		public String getKey() {
			return "ProductFilters";
		}
	};
	
	private final SectionHandler<CategoryEntry> surfaceWizardSectionHandler = new SectionHandler<CategoryEntry>() {

		@Override
		public CategoryEntry backgroundReadFromJson(JsonReader reader) throws IOException {
			return categoryParser.readProductCategories(reader);
		}

		@Override
		public void updateFromObject(String language, CategoryEntry result) {			
			surfaceWizardRepository.updateProductFilters(language, result);
		}

		@Override
		public String getKey() {
			return "SurfaceWizard";
		}
	};
	
	private final SectionHandler<List<Colour>> coloursSectionHandler = new SectionHandler<List<Colour>>() {
		@Override
		public List<Colour> backgroundReadFromJson(JsonReader reader) throws IOException {
			return colourDataRepo.readColoursArray(reader);
		}

		@Override
		public void updateFromObject(String language, List<Colour> result) {
			colourDataRepo.updateColours(result);
		}

		@Override
		public String getKey() {
			return "Colours";
		}
	};

	private final SectionHandler<Map<Integer, List<ColourScheme>>> colourSchemesSectionHandler = new SectionHandler<Map<Integer, List<ColourScheme>>>() {
		@Override
		public Map<Integer, List<ColourScheme>> backgroundReadFromJson(JsonReader reader) throws IOException {
			return colourSchemeParser.readColourSchemeMap(reader);
		}

		@Override
		public void updateFromObject(String language, Map<Integer, List<ColourScheme>> result) {
			// An empty scheme map never reaches the repository.
			if (result.size() > 0) {
				colourDataRepo.updateColourSchemes(result);
			}
		}

		@Override
		public String getKey() {
			return "ColourSchemes";
		}
	};

	private final SectionHandler<List<String>> videoSectionHandler = new SectionHandler<List<String>>() {

		@Override
		public List<String> backgroundReadFromJson(JsonReader reader) throws IOException {
			return videoParser.readVideoIds(reader);
		}

		@Override
		public void updateFromObject(String language, List<String> result) {
			vimeoVideoRepository.storeVideoIds(result);
		}

		@Override
		public String getKey() {
			return "Videos";
		}
	};

	/**
	 * Processing order, which differs from declaration order: surface wizard comes after colour
	 * schemes. sectionAfterSection steps through this list by index.
	 */
	private final ImmutableList<SectionHandler<?>> sections = ImmutableList.of(
			productSectionHandler,
			productAvailabilitySectionHandler, 
			productCategoriesSectionHandler,
			productFiltersSectionHandler,
			coloursSectionHandler, 
			colourSchemesSectionHandler,
			surfaceWizardSectionHandler,
			videoSectionHandler 
	);

	private final ProductAvailabilityParser productAvailabilityParser = new ProductAvailabilityParser();
	private final ProductCategoryParser categoryParser = new ProductCategoryParser();
	private final ColourScheme.ColourSchemeParser colourSchemeParser = new ColourScheme.ColourSchemeParser();
	private final VideoParser videoParser = new VideoParser();
	/**
	 * Number of outdated entries of the current section still waiting to be stored; it is reset
	 * for each section and decremented on the processing thread.
	 */
	private final AtomicInteger loadingCount = new AtomicInteger();

	public DataUpdateController(
			DataVersionLoader dataVersionLoader,
			ColourDataRepository colourDataRepo,
			ProductRepository productRepository,
			ProductFiltersRepository productFilterRepository,
			ProductFiltersRepository surfaceWizardRepository,
			DataVersionRepository currentVersions,
			MainThreadBus bus,
			WebClient webClient,
			ProductParser productParser,
			VimeoVideoRepository vimeoVideoRepository) {

		this.dataVersionLoader = dataVersionLoader;
		this.colourDataRepo = colourDataRepo;
		this.productRepository = productRepository;
		this.productFilterRepository = productFilterRepository;
		this.surfaceWizardRepository = surfaceWizardRepository;
		this.currentVersions = currentVersions;
		this.bus = bus;
		this.webClient = webClient;
		this.productParser = productParser;
		this.webServiceVersions = Maps.newConcurrentMap();
		this.vimeoVideoRepository = vimeoVideoRepository;
	}

	/**
	 * A single thread, so the store calls and version writes of all downloads run one at a time,
	 * in the order they were queued.
	 */
	private final Executor processingExecutor = Executors.newSingleThreadExecutor();

	public void startUpdatingData() {
		// Pseudo version for the local database schema. It has no checksum or timestamp, so the
		// repository compares only the version number. With an empty language its stored key is
		// "ProductDatabaseSchema--Version".
		final DataVersionLoader.DataVersion databaseVersion = new DataVersionLoader.DataVersion() {

			@Override
			public String getVersionNumber() {
				return ProductsDatabase.getDatabaseVersion();
			}

			@Override
			public String getChecksum() {
				return null;
			}

			@Override
			public String getEntityName() {
				return "ProductDatabaseSchema";
			}

			@Override
			public String getLanguage() {
				return "";
			}

			@Override
			public long getTimestamp() {
				return 0;
			}

			@Override
			public String getUri() {
				return null;
			}
		};
		
		// When the schema version is higher than the stored one (e.g. stored "0", schema "2"),
		// every stored Products version is dropped, so product entries are compared as if they had
		// never been stored.
		if (currentVersions.isDataVersionOutdated(databaseVersion)) {
			currentVersions.clearVersion(productSectionHandler.getKey());
			currentVersions.updateDataVersion(databaseVersion);
		}

		dataVersionLoader.loadWebServiceVersions(new DataVersionLoader.Callback<ConcurrentMap<String, ConcurrentMap<String, DataVersionLoader.DataVersion>>>() {

			@Override
			public void finished(ConcurrentMap<String, ConcurrentMap<String, DataVersionLoader.DataVersion>> result) {
				// The feed is copied into the field before the walk starts, since every later step
				// looks up sections in it.
				webServiceVersions.putAll(result);
				
				
				//pass in null to start at the first section.
				finishedLoadingSection(null);
			}

			@Override
			public void failed(Exception ex) {
				Log.e(TAG, "Error loading version control feed.", ex);
				// Without a version feed nothing is updated, but listeners still receive a
				// finished event.
				postUpdateFinished();
			}
		});
	}

	/**
	 * Returns the handler after the given one in sections, the first one for null, or null past
	 * the end. E.g. coloursSectionHandler at index 4 gives colourSchemesSectionHandler;
	 * videoSectionHandler at index 7 gives 8, which equals the size, so null. A handler not in the
	 * list would give index 0.
	 */
	private SectionHandler<?> sectionAfterSection(SectionHandler<?> section) {
		
		int startIndex;
		
		if(section == null) {
			startIndex = 0;
		} else {
			startIndex = sections.indexOf(section) + 1;
		}
		
		if (startIndex >= sections.size()) {
			// No more sections.
			return null;
		}
		
		return sections.get(startIndex);
	}

	

	/**
	 * Drives the walk: it is called with null to start, then with each section once that section
	 * is done or skipped. Sections missing from the feed are skipped by calling itself again, so
	 * there are at most eight nested calls. Past the last section it posts the finished event.
	 */
	private void finishedLoadingSection(final SectionHandler<?> finishedSection) {
		final SectionHandler<?> nextSection = sectionAfterSection(finishedSection);

		if (nextSection == null) {
			postUpdateFinished();
		} else {
			ConcurrentMap<String, DataVersionLoader.DataVersion> sectionVersionsMap = webServiceVersions.get(nextSection.getKey());
			if (sectionVersionsMap != null) {
				// A copy is passed so that the entries counted for this section can't change while
				// it loads.
				startLoadingSection(ImmutableMap.copyOf(sectionVersionsMap), nextSection);
			} else {
				Log.i(TAG, "Skipping section '" + nextSection.getKey() + "'; no entry in version control file.");
				finishedLoadingSection(nextSection);
			}
		}
	}
		
	private void startLoadingSection(final ImmutableMap<String, DataVersionLoader.DataVersion> sectionVersionsMap, final SectionHandler<?> section) {
		// All outdated entries are counted before any request is sent, so a fast response can't
		// bring the count to zero and move on while other entries are still unsent.
		loadingCount.set(0);
		
		List<DataVersionLoader.DataVersion> outdatedVersionWebserviceList = Lists.newArrayList();
		
		for (Map.Entry<String, DataVersionLoader.DataVersion> sectionVersionMapEntry : sectionVersionsMap.entrySet()) {
			DataVersionLoader.DataVersion dataVersion = sectionVersionMapEntry.getValue();
			
			if (dataVersion == null) {
				continue;
			}
			
			if (currentVersions.isDataVersionOutdated(dataVersion)) {
						
				// Progress is posted once per section, naming the first outdated entry found.
				if(loadingCount.get() == 0) {
					postUpdateProgress(dataVersion.getEntityName());	
				}
				
				outdatedVersionWebserviceList.add(dataVersion);
				loadingCount.incrementAndGet();
			}
		}
		
		for (DataVersionLoader.DataVersion version : outdatedVersionWebserviceList) {
			updateSection(version, section);
		}
		
		// With no outdated entries no callbacks will arrive, so the walk continues directly from
		// here.
		if(loadingCount.get() == 0) {
			finishedLoadingSection(section);
		}
	}

	/**
	 * Downloads one entry's JSON from its URI, parses it in the response callback and queues the
	 * store step on processingExecutor, so only the parsed object crosses to the processing
	 * thread.
	 */
	private <TData> void updateSection(final DataVersionLoader.DataVersion version, final SectionHandler<TData> handler) {
		webClient.get(version.getUri(), new DefaultJsonResponseHandler() {
			@Override
			public void handleJsonResponse(JsonReader reader) throws IOException {
				final TData data = handler.backgroundReadFromJson(reader);
				processingExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							handler.updateFromObject(version.getLanguage(), data);
						} catch (RuntimeException ex) {
							// A section that can't be stored ends the update like a failed download.
							Log.e(TAG, "Error updating " + version.getEntityName() + " data.", ex);
							postUpdateFinished();
							return;
						}
						
						// The version is written only after a successful store, so an entry whose
						// store failed stays outdated and is fetched again on the next run.
						currentVersions.updateDataVersion(version);
	
						// The store that takes the count from 1 to 0 finishes the section. E.g.
						// three outdated entries give counts 2, 1 and 0, and only the third store
						// continues the walk.
						if (loadingCount.decrementAndGet() == 0) {
							finishedLoadingSection(handler);
						}
					}
				});
			}

			@Override
			public void handleException(Exception ex) {
				// A failed download ends the run with a finished event, and the entry's stored
				// version stays unchanged.
				Log.e(TAG, "Error loading " + version.getEntityName() + " feed.", ex);
				postUpdateFinished();
			}
		});
	}

	/**
	 * Handler for one section of the feed: getKey names the feed entry, backgroundReadFromJson
	 * turns a downloaded body into T, and updateFromObject stores T with the entry's language,
	 * which some handlers don't use.
	 */
	private interface SectionHandler<T> {
		T backgroundReadFromJson(JsonReader reader) throws IOException;

		void updateFromObject(String language, T result);
		
		String getKey();
	}

	private void postUpdateProgress(String message) {
		// The message is the entity name of the first outdated entry in a section.
		bus.postOnMainThread(new DataUpdateProgressEvent(message));
	}

	private void postUpdateFinished() {
		// Posted when the walk passes the last section or when a feed, download or store fails;
		// sender tells receivers which controller posted it.
		bus.postOnMainThread(new DataUpdateFinishedEvent(this));
	}

	public static class DataUpdateFinishedEvent {
		public final DataUpdateController sender;

		public DataUpdateFinishedEvent(DataUpdateController sender) {
			this.sender = sender;
		}
	}

	public static class DataUpdateProgressEvent {
		public final String section;

		public DataUpdateProgressEvent(String section) {
			this.section = section;
		}
	}

}
