/*
 * Holds a quiz's categories and questions, indexed by category id, and builds question lists for a
 * chosen set of categories. addCategory registers a category and makes sure an empty question list
 * exists for its id. addQuestion accepts only a question with more than one answer and a correct
 * answer, and files it under each given category. The selection methods merge the per-category
 * lists into a TreeSet, so results have no repeats and come out in Question's natural order, then
 * copy them into a new LinkedList. uniqueQuestions counts a question once even when it is filed
 * under several categories.
 */
package com.ixberia.rgc.android.quiz.model;

import android.util.Log;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class Quiz {
    private static final String LOG_TAG = "Quiz";
    /**
     * Kept in Category's natural order, so getFirstCategory returns the smallest category and
     * getCategories iterates in that order.
     */
    private Set<Category> categories = new TreeSet<Category>();
    /**
     * Backs getNumberOfQuestions; the same question added under several categories is counted once
     * here.
     */
    private Set<Question> uniqueQuestions = new HashSet<Question>();
    private Map<String, Category> catId2Category = new HashMap<String, Category>();
    private Map<String, List<Question>> catId2Questions = new HashMap<String, List<Question>>();


    /**
     * Re-adding a known id replaces the map entry but keeps that id's existing question list, so
     * no questions are lost.
     */
    public void addCategory(final Category pCategory) {
        catId2Category.put(pCategory.getCatId(), pCategory);
        categories.add(pCategory);
        if (!catId2Questions.containsKey(pCategory.getCatId())) {
            catId2Questions.put(pCategory.getCatId(), new LinkedList<Question>());
        }

    }

    public void addQuestion(final Question pQuestion, final Category pCategory) {
        if (pQuestion != null && pCategory != null && pQuestion.getAnswers().size() > 1 && pQuestion.hasCorrectAnswer()) {
            // Registering the category first guarantees that the list lookup below finds a list.
            addCategory(pCategory); // in case of missing category

            uniqueQuestions.add(pQuestion);

            // Adding the same question twice to one category stores it twice in the list; the
            // selection methods drop the repeat through their TreeSet.
            catId2Questions.get(pCategory.getCatId()).add(pQuestion);
        } else if (pQuestion == null) {
            Log.i(LOG_TAG , "Tried to add invalid question: null");
        } else {
            Log.i(LOG_TAG , "Tried to add invalid question: " + pQuestion.getQid() + " "  + pQuestion.hasCorrectAnswer() + " "  +  pQuestion.getAnswers().size());
        }
    }

    /**
     * Each category goes through the single-category checks, so an invalid question is logged once
     * per category; a null collection adds nothing.
     */
    public void addQuestion(final Question pQuestion, final Collection<Category> categoryList) {
        if (categoryList != null) {
            for (Category category : categoryList) {
                addQuestion(pQuestion, category);
            }
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter the quiz; an
     * unregistered id gives null.
     */
    public List<Question> getQuestions4Category(final Category pCategory) {
        return catId2Questions.get(pCategory.getCatId());
    }

    /**
     * Get number of questions stored in quiz.
     *
     * @return number of questions
     */
    public int getNumberOfQuestions() {
        return uniqueQuestions.size();
    }

    public Category getCategory4CatId(final String pCategoryId) {
        return catId2Category.get(pCategoryId);
    }

    public Category getFirstCategory() {
        if (categories != null && !categories.isEmpty()) {
            return categories.iterator().next();
        }
        return null;
    }

    /**
     * Returns a sublist containing nElements of this list for the categories as parameter.
     * @param nElements number of elements requested.
     * @param chosenCategories list of chosen categories.
     * @return a subset or the whole list.
     */
    public List<Question> getNRandQuestion4Categories(final int nElements, final List<Category> chosenCategories) {
        final Set<Question> resultSet = new TreeSet<Question>();
        // If more questions are asked for than the chosen categories hold, all of theirs are
        // returned.
        final List<Question> questions4Categories = getAllQuestions4Categories(chosenCategories);
        if (nElements > questions4Categories.size()) {
            resultSet.addAll(questions4Categories);
        } else { // nElements <= questions4Categories.size()
            // pick nElements-many randomly. First randomly select a category and afterwards select a random question.
            final Random rand = new Random(new Date().getTime());
            Log.i("getRand", "" + chosenCategories.size());
            // Draws a category uniformly and then a question uniformly within it, so questions in
            // small categories are picked more often: with A holding 2 questions and B holding 8,
            // each A question has a 1/4 chance per draw and each B question 1/16. Repeated draws
            // are absorbed by the TreeSet, and since nElements is at most the number of distinct
            // candidates, the loop can reach the target.
            while (resultSet.size() < nElements) {
                final Category currCategory = chosenCategories.get(rand.nextInt(chosenCategories.size()));
                final List<Question> questions4Category = getQuestions4Category(currCategory);
                final Question question4Category = questions4Category.get(rand.nextInt(questions4Category.size()));
                resultSet.add(question4Category);
            }

        }
        return new LinkedList<Question>(resultSet);
    }

    /**
     * Visits categories in collection order and each list in insertion order until nElements
     * distinct questions are held; for example, nElements 3 with A holding 2 and B holding 5 takes
     * both of A's and B's first. Ids with no list are skipped.
     */
    public List<Question> getFirstNQuestions4Categories(final int nElements, final Collection<Category> chosenCategories) {
        final Set<Question> resultSet = new TreeSet<Question>();
        for (Category chosenCategory : chosenCategories) {
            final List<Question> questions4Category = catId2Questions.get(chosenCategory.getCatId());
            if (questions4Category != null) {
                for (Question question4Category : questions4Category) {
                    // nElements is a limit on the total over all chosen categories.
                    if (resultSet.size() >= nElements) {
                        break;
                    }
                    resultSet.add(question4Category);
                }
            }
        }
        return new LinkedList<Question>(resultSet);
    }

    public List<Question> getAllQuestions4Categories(final List<Category> chosenCategories) {
        final Set<Question> resultSet = new TreeSet<Question>();
        for (Category chosenCategory : chosenCategories) {
            final List<Question> questions4Category = getQuestions4Category(chosenCategory);
            resultSet.addAll(questions4Category);
        }
        return new LinkedList<Question>(resultSet);
    }

    /**
     * Get available categories.
     *
     * @return the categories
     */
    public Set<Category> getCategories() {
        return categories;
    }

    /**
     * Keeps only categories whose question list is non-empty, in the same sorted order.
     */
    public Set<Category> getCleanedCategories() {
        Set<Category> cleaned = new TreeSet<Category>();
        for (Category category : categories) {
                final List<Question> questions = catId2Questions.get(category.getCatId());
            Log.e("CATEG", category.getName() +" "+ questions.size());
                if (questions!=null && questions.size() > 0) {
                    cleaned.add(category);
                }
            }
        return cleaned;
    }
}
